/*
 * Stand-in for the Firebase Realtime Database (a server that is not to be had here): a small
 * working replacement holding one in-memory JSON tree per process. It starts from the data file
 * firebase-database.json (stubs/), stores what the app writes, and hands each change to the
 * listeners below the changed path on the main looper, as Firebase does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Firebase's child order: keys that are 32-bit integers first, by number, then the others. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        public int compare(String a, String b) {
            Integer ia = asInt(a), ib = asInt(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    /** The tree: maps are TreeMaps in KEY_ORDER, never empty; leaves are String, Long, Double, Boolean. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
            root = normalize(MAPPER.readValue(in, Object.class));
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load firebase-database.json", e);
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map) node).get(key);
        }
        return node;
    }

    void write(List<String> path, Object value) {
        root = replace(root, path, 0, normalize(value));
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.changed();
        }
    }

    void register(Registration registration) {
        registrations.add(registration);
        registration.start();
    }

    /** Removes one registration, or every registration of a listener. */
    void unregister(Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration == listener || registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    /** Runs the callback on the main looper later, unless its listener was removed by then. */
    void post(final Registration registration, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (isRegistered(registration)) {
                    callback.run();
                }
            }
        });
    }

    /** Copies the maps along the path, so that snapshots already handed out keep their data. */
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        String key = path.get(depth);
        Object child = replace(copy.get(key), path, depth + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Brings a written value to the stored form: objects become maps, whole numbers Longs, null and empty nothing. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Double || value instanceof Long) {
            return value;
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Character) return value.toString();
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List list = (List) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        return normalize(MAPPER.convertValue(value, Map.class));
    }

    private static Integer asInt(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
