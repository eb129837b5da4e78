/*
 * A two-way map between keys and int values. keyToVal keeps the first value put for each key,
 * while valToKey records every put.
 */
package com.ibm.rmi.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/** Keys to stream positions and back; keyed by identity when keyIsValue (values written), else by equals (strings). */
public class CacheTable
{
    private final Map keyToVal;
    private final Map valToKey = new HashMap();

    public CacheTable(boolean keyIsValue) {
        keyToVal = keyIsValue ? new IdentityHashMap() : new HashMap();
    }

    public void put(Object key, int value) {
        // E.g. put(k, 4) then put(k, 9): getVal(k) stays 4, but getKey(4) and getKey(9) both
        // return k.
        if (!keyToVal.containsKey(key)) keyToVal.put(key, Integer.valueOf(value));
        valToKey.put(Integer.valueOf(value), key);
    }

    public int getVal(Object key) {
        Integer val = (Integer) keyToVal.get(key);
        // -1 marks a key never put.
        return val == null ? -1 : val.intValue();
    }

    public boolean containsVal(int value) {
        return valToKey.containsKey(Integer.valueOf(value));
    }

    public boolean containsOrderedVal(int value) {
        return containsVal(value);
    }

    public Object getKey(int value) {
        return valToKey.get(Integer.valueOf(value));
    }
}
