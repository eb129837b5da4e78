package com.ibm.rmi.util;

import org.omg.CORBA.NO_IMPLEMENT;

public class CacheTable
{
    public CacheTable(boolean keyIsValue) {
        throw new NO_IMPLEMENT("GAP CacheTable.CacheTable");
    }

    public void put(String key, int value) {
        throw new NO_IMPLEMENT("GAP CacheTable.put");
    }

    public boolean containsVal(int value) {
        throw new NO_IMPLEMENT("GAP CacheTable.containsVal");
    }

    public boolean containsOrderedVal(int value) {
        throw new NO_IMPLEMENT("GAP CacheTable.containsOrderedVal");
    }

    public Object getKey(int value) {
        throw new NO_IMPLEMENT("GAP CacheTable.getKey");
    }
}
