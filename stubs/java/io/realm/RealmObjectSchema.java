/*
 * Stand-in for Realm's RealmObjectSchema (see Realm.java in this folder): field changes apply to
 * every stored object of the class.
 */
package io.realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealmObjectSchema {
    private final RealmStore store;
    private final String className;

    RealmObjectSchema(RealmStore store, String className) {
        this.store = store;
        this.className = className;
    }

    /** Adds a field, null in every stored object. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // An existing field of that name is overwritten with null here, unlike Realm, which throws
        // IllegalArgumentException when the field already exists.
        JSONArray rows = store.rawTable(className);
        for (int i = 0; i < rows.length(); i++) {
            try {
                rows.getJSONObject(i).put(fieldName, JSONObject.NULL);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        JSONArray rows = store.rawTable(className);
        for (int i = 0; i < rows.length(); i++) {
            rows.optJSONObject(i).remove(fieldName);
        }
        return this;
    }
}
