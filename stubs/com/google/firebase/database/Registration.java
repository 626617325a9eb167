/*
 * Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
 * One listener added to one query. A value listener hears the query's data now and after each
 * change; a child listener hears each child that comes to match, changes or leaves.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * In this stub onChildMoved and onCancelled are never called, unlike Firebase, which reports a
 * child whose place in the query's order changes and a listen that the server refuses.
 */
class Registration {
    final Object listener;
    private final Query query;
    private final boolean once;
    /** What the listener has been told: the query's value, or its children for a child listener. */
    private Object last;

    Registration(Query query, Object listener, boolean once) {
        this.query = query;
        this.listener = listener;
        this.once = once;
    }

    void start() {
        if (once) {
            query.database.post(this, new Runnable() {
                public void run() {
                    query.database.unregister(Registration.this);
                    ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.getKey(), query.current()));
                }
            });
        } else {
            last = query.current();
            tell(null, last);
        }
    }

    void changed() {
        Object now = query.current();
        if (once || Objects.equals(now, last)) return;
        Object before = last;
        last = now;
        tell(before, now);
    }

    private void tell(Object before, final Object now) {
        if (listener instanceof ValueEventListener) {
            query.database.post(this, new Runnable() {
                public void run() {
                    ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.getKey(), now));
                }
            });
            return;
        }
        final ChildEventListener childListener = (ChildEventListener) listener;
        TreeMap<String, Object> old = children(before), current = children(now);
        for (final Map.Entry<String, Object> child : old.entrySet()) {
            if (!current.containsKey(child.getKey())) {
                query.database.post(this, new Runnable() {
                    public void run() {
                        childListener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                    }
                });
            }
        }
        for (final Map.Entry<String, Object> child : current.entrySet()) {
            final String previous = current.lowerKey(child.getKey());
            final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            if (!old.containsKey(child.getKey())) {
                query.database.post(this, new Runnable() {
                    public void run() {
                        childListener.onChildAdded(snapshot, previous);
                    }
                });
            } else if (!old.get(child.getKey()).equals(child.getValue())) {
                query.database.post(this, new Runnable() {
                    public void run() {
                        childListener.onChildChanged(snapshot, previous);
                    }
                });
            }
        }
    }

    private static TreeMap<String, Object> children(Object value) {
        if (value instanceof TreeMap) return (TreeMap<String, Object>) value;
        return new TreeMap<>(FirebaseDatabase.KEY_ORDER);
    }
}
