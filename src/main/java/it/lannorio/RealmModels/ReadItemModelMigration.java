/*
 * Upgrades the ReadItemModel schema one version at a time, from the version stored in the file up
 * to version 3. Each if block handles exactly one version and then bumps oldVersion, so a file at
 * version 0 runs all three blocks in order within a single call. A file at version 2 runs only the
 * last block.
 */
package it.lannorio.RealmModels;

import io.realm.DynamicRealm;

import it.lannorio.utils.MyLog;

import java.util.Date;

import io.realm.RealmSchema;
import io.realm.RealmMigration;

public class ReadItemModelMigration
        implements RealmMigration {
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        MyLog.d("ReadItemModelMigration", "Called for realm " + realm.toString() + " with versions " + oldVersion + " -> " + newVersion);
        RealmSchema schema = realm.getSchema();

        // Migrate to version 1: add murl
        if (oldVersion == 0) {
            schema.get("ReadItemModel").addField("murl", String.class);
            // Incrementing here lets the next block run in the same call; for example, old version
            // 1 skips this block and runs the other two.
            oldVersion++;
        }
        // Migrate to version 2: add lastClicked, isStarred and readLater
        if (oldVersion == 1) {
            schema.get("ReadItemModel").addField("lastClicked", Date.class);
            schema.get("ReadItemModel").addField("isStarred", Boolean.class);
            schema.get("ReadItemModel").addField("readLater", Boolean.class);
            oldVersion++;
        }
        // Migrate to version 3: replace lastClicked with lastStarred and lastReadLater
        if (oldVersion == 2) {
            // lastClicked exists only once the version-2 step has run, so this removal depends on
            // the blocks running in this order.
            schema.get("ReadItemModel").removeField("lastClicked");
            schema.get("ReadItemModel").addField("lastStarred", Date.class);
            schema.get("ReadItemModel").addField("lastReadLater", Date.class);

        }
    }
}
