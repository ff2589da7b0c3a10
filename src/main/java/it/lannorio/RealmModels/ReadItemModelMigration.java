package it.lannorio.RealmModels;

import io.realm.b;

import it.lannorio.utils.MyLog;

import java.util.Date;

import unnamed.jj0;
import unnamed.zi0;

public class ReadItemModelMigration
        implements zi0 {
    /**
     * The steps run in order and each bumps oldVersion, so one call upgrades a version-0 file
     * through 1 and 2 to 3. A later step needs the version-2 block to increment oldVersion as
     * well.
     */
    public void migrate(b realm, long oldVersion, long newVersion) {
        MyLog.d("ReadItemModelMigration", "Called for realm " + realm.toString() + " with versions " + oldVersion + " -> " + newVersion);
        jj0 schema = realm.Y();

        // Migrate to version 1: add murl
        if (oldVersion == 0) {
            schema.c("ReadItemModel").a("murl", String.class);
            oldVersion++;
        }
        // Migrate to version 2: add lastClicked, isStarred and readLater
        if (oldVersion == 1) {
            schema.c("ReadItemModel").a("lastClicked", Date.class);
            schema.c("ReadItemModel").a("isStarred", Boolean.class);
            schema.c("ReadItemModel").a("readLater", Boolean.class);
            oldVersion++;
        }
        // Migrate to version 3: replace lastClicked with lastStarred and lastReadLater
        if (oldVersion == 2) {
            // Nothing here copies lastClicked values into the two new fields.
            schema.c("ReadItemModel").k("lastClicked");
            schema.c("ReadItemModel").a("lastStarred", Date.class);
            schema.c("ReadItemModel").a("lastReadLater", Date.class);

        }
    }
}
