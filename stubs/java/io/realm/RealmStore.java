/*
 * Part of the Realm stand-in (see Realm.java in this folder): one file's objects, shared by every
 * Realm instance opened on that file.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unlike Realm's own file format, the store keeps a whole file as one JSON object: a version and
 * the tables by class simple name. It reads that JSON when opened and rewrites all of it on each
 * commit.
 */
class RealmStore {
    private final File file;
    private final Map<String, JSONArray> raw = new HashMap<>();
    private final Map<String, List<RealmObject>> tables = new HashMap<>();
    private final List<RealmResults<?>> listened = new ArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long version;
    private String snapshot;
    int openCount;

    RealmStore(File file, RealmConfiguration configuration) {
        this.file = file;
        version = configuration.getSchemaVersion();
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject stored = json.getJSONObject("tables");
            for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                String name = it.next();
                raw.put(name, stored.getJSONArray(name));
            }
            long storedVersion = json.getLong("version");
            // Only the stored version number decides a migration here. Realm also demands one when
            // the model classes change while the version stays the same, which this store never
            // detects.
            if (storedVersion < version) {
                if (configuration.getMigration() != null) {
                    configuration.getMigration().migrate(new DynamicRealm(this), storedVersion, version);
                } else if (configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    raw.clear();
                } else {
                    throw new RealmError("Migration is required from version " + storedVersion + " to " + version);
                }
                write();
            }
        } catch (IOException | JSONException e) {
            throw new RealmError("Cannot read " + file + ": " + e.getMessage());
        }
    }

    synchronized JSONArray rawTable(String className) {
        JSONArray rows = raw.get(className);
        if (rows == null) {
            rows = new JSONArray();
            raw.put(className, rows);
        }
        return rows;
    }

    synchronized <E extends RealmObject> List<E> table(Class<E> clazz) {
        @SuppressWarnings("unchecked")
        List<E> objects = (List<E>) tables.get(clazz.getSimpleName());
        if (objects == null) {
            objects = new ArrayList<>();
            JSONArray rows = raw.remove(clazz.getSimpleName());
            for (int i = 0; rows != null && i < rows.length(); i++) {
                objects.add(fromJson(clazz, rows.optJSONObject(i)));
            }
            tables.put(clazz.getSimpleName(), (List<RealmObject>) objects);
        }
        return objects;
    }

    void beginTransaction() {
        writeLock.lock();
        synchronized (this) {
            snapshot = toJson().toString();
        }
    }

    void commitTransaction() {
        try {
            synchronized (this) {
                write();
                for (final RealmResults<?> results : listened) {
                    // Reloads always run on the main looper, whatever thread added the listener.
                    // Realm notifies on the looper thread where the listener was added.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            results.reload(false);
                        }
                    });
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    void cancelTransaction() {
        try {
            synchronized (this) {
                tables.clear();
                raw.clear();
                JSONObject stored = new JSONObject(snapshot).getJSONObject("tables");
                for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
                    String name = it.next();
                    raw.put(name, stored.getJSONArray(name));
                }
            }
        } catch (JSONException e) {
            throw new RealmError(e.getMessage());
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The given instance itself goes into the table, so later changes to it reach the stored data.
     * Realm's insertOrReplace copies the values and leaves the object passed in unmanaged.
     */
    synchronized <E extends RealmObject> void insertOrReplace(E object) {
        @SuppressWarnings("unchecked")
        List<E> objects = table((Class<E>) object.getClass());
        if (objects.contains(object)) {
            return;
        }
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object id = get(key, object);
            for (int i = 0; i < objects.size(); i++) {
                if (id != null && id.equals(get(key, objects.get(i)))) {
                    objects.set(i, object);
                    return;
                }
            }
        }
        objects.add(object);
    }

    synchronized void listen(final RealmResults<?> results) {
        if (!listened.contains(results)) {
            listened.add(results);
        }
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** The fields that the store keeps: every non-static field of the model class. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmError(e.getMessage());
        }
    }

    static JSONObject toJson(RealmObject object) {
        JSONObject row = new JSONObject();
        try {
            for (Field field : fields(object.getClass())) {
                Object value = get(field, object);
                row.put(field.getName(), value instanceof Date ? (Object) ((Date) value).getTime()
                        : value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            throw new RealmError(e.getMessage());
        }
        return row;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static <E> E fromJson(Class<E> clazz, JSONObject row) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Field field : fields(clazz)) {
                if (row.isNull(field.getName())) {
                    continue;
                }
                Object value = row.get(field.getName());
                Class<?> type = field.getType();
                if (type == Date.class) {
                    value = new Date(((Number) value).longValue());
                } else if (type == Long.class || type == long.class) {
                    value = ((Number) value).longValue();
                } else if (type == Integer.class || type == int.class) {
                    value = ((Number) value).intValue();
                }
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new RealmError("Cannot read a " + clazz.getSimpleName() + ": " + e.getMessage());
        }
    }

    private JSONObject toJson() {
        JSONObject tablesJson = new JSONObject();
        try {
            for (Map.Entry<String, JSONArray> entry : raw.entrySet()) {
                tablesJson.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, List<RealmObject>> entry : tables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject object : entry.getValue()) {
                    rows.put(toJson(object));
                }
                tablesJson.put(entry.getKey(), rows);
            }
            return new JSONObject().put("version", version).put("tables", tablesJson);
        } catch (JSONException e) {
            throw new RealmError(e.getMessage());
        }
    }

    private void write() {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmError("Cannot write " + file + ": " + e.getMessage());
        }
    }
}
