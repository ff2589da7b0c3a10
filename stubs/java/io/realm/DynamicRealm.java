/*
 * Stand-in for Realm's DynamicRealm (see Realm.java in this folder): the stored objects by class
 * name, as a migration sees them.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmStore store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
