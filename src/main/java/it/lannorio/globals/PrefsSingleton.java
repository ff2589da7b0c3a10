/*
 * One lazily created instance, guarded by a synchronized getter, holds a map from preference key
 * to value. The map is stored and returned by reference and stays null until set.
 */
package it.lannorio.globals;

import java.util.HashMap;

/**
 * A snapshot of the preferences, taken when the settings screen resumes, so that a change can be
 * reported with its old value.
 */
public class PrefsSingleton {
    private static PrefsSingleton instance;
    private HashMap<String, Object> prefEntryMap;

    public static synchronized PrefsSingleton getInstance() {
        if (instance == null) {
            instance = new PrefsSingleton();
        }
        return instance;
    }

    public HashMap<String, Object> getPrefEntryMap() {
        return prefEntryMap;
    }

    public void setPrefEntryMap(HashMap<String, Object> prefEntryMap) {
        this.prefEntryMap = prefEntryMap;
    }
}
