/*
 * Stand-in for Realm's RealmObject (see Realm.java in this folder), the base of the stored models.
 */
package io.realm;

public abstract class RealmObject {
}
