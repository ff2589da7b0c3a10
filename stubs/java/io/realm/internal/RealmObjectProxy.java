/*
 * Stand-in for Realm's RealmObjectProxy (see ../Realm.java). The stand-in makes no proxies, so
 * the models' constructors never call it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
