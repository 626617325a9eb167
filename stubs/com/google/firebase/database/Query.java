/*
 * Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
 * A location with an optional filter: orderByKey() or orderByValue(), then equalTo(..) keeps the
 * children whose key or value equals the given one.
 */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final boolean byKey;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, boolean byKey, Object equalTo) {
        this.database = database;
        this.path = path;
        this.byKey = byKey;
        this.equalTo = equalTo;
    }

    String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Query orderByKey() {
        return new Query(database, path, true, null);
    }

    /**
     * In this stub the children stay in key order, unlike Firebase, which hands them over ordered
     * by their values.
     */
    public Query orderByValue() {
        return new Query(database, path, false, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, byKey, value);
    }

    public Query equalTo(boolean value) {
        return new Query(database, path, byKey, value);
    }

    /** The data at this location now, with only the matching children when filtered. */
    Object current() {
        Object value = database.read(path);
        if (equalTo == null) return value;
        if (!(value instanceof Map)) return null;
        TreeMap<String, Object> matching = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            if (equalTo.equals(byKey ? child.getKey() : child.getValue())) {
                matching.put(child.getKey(), child.getValue());
            }
        }
        return matching.isEmpty() ? null : matching;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(this, listener, true));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(this, listener, false));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(this, listener, false));
        return listener;
    }

    /**
     * In this stub this removes the listener from every query it was added to, while Firebase
     * removes it only from this query's location.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener);
    }
}
