/*
 * Stand-in for Realm's OrderedCollectionChangeSet (see Realm.java in this folder). The stand-in
 * reports whole-collection changes, so it carries no ranges.
 */
package io.realm;

public interface OrderedCollectionChangeSet {
}
