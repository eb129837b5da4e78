/*
 * Keeps up to MAX ValueHandlerImpl instances for reuse; a get takes the last one returned or makes
 * a new one when the pool is empty.
 */
package com.ibm.rmi.io;

import java.util.ArrayList;

/** A pool of value handlers for the ORB's streams. */
public class ValueHandlerPool
{
    private static final int MAX = 16;
    private static final ArrayList pool = new ArrayList();

    public static ValueHandlerImpl getValueHandler() {
        synchronized (pool) {
            if (!pool.isEmpty())
                return (ValueHandlerImpl) pool.remove(pool.size() - 1);
        }
        return new ValueHandlerImpl();
    }

    public static void returnValueHandler(ValueHandlerImpl handler) {
        synchronized (pool) {
            // Null handlers and any handler beyond MAX are not kept, so the pool never grows past
            // 16.
            if (handler != null && pool.size() < MAX)
                pool.add(handler);
        }
    }
}
