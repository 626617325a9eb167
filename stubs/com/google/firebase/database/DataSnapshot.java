/*
 * Stand-in for the Firebase Realtime Database client (not served here): see FirebaseDatabase.
 * An unchanging copy of the data at one location.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    /** Objects come back as HashMaps, whole numbers as Longs. */
    public Object getValue() {
        return plain(value);
    }

    /** Maps the data onto the class's public fields and setters, as Firebase does. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(plain(value), valueType);
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        for (String childKey : path.split("/")) {
            Object childValue = snapshot.value instanceof Map ? ((Map) snapshot.value).get(childKey) : null;
            snapshot = new DataSnapshot(childKey, childValue);
        }
        return snapshot;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    private static Object plain(Object value) {
        if (!(value instanceof Map)) return value;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            map.put(child.getKey(), plain(child.getValue()));
        }
        return map;
    }
}
