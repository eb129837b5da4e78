/*
 * Stand-in for the vendor JVM's com.ibm.jvm.ExtendedSystem, which a standard
 * JDK lacks: only the members the ORB calls, on a JVM that is neither
 * resettable nor in the old reflection mode.
 */
package com.ibm.jvm;

import java.lang.reflect.Array;

import sun.reflect.ReflectionFactory;

public class ExtendedSystem
{
    public static boolean isResettableJVM() {
        return false;
    }

    public static boolean isOldReflectionMode() {
        return false;
    }

    /**
     * Returns a new array of newSize elements, of the component type of
     * array, holding its elements from start on (length of them).
     */
    public static Object resizeArray(int newSize, Object array, int start, int length) {
        Object result = Array.newInstance(array.getClass().getComponentType(), newSize);
        System.arraycopy(array, start, result, 0, Math.min(length, newSize));
        return result;
    }

    /**
     * Creates an instance of cls without running its constructors, as Java
     * serialization does (the no-argument constructor of Object only).
     */
    static Object allocateNewObject(Class cls) throws InstantiationException {
        try {
            return ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(cls, Object.class.getDeclaredConstructor())
                .newInstance();
        } catch (Exception e) {
            InstantiationException ie = new InstantiationException(cls.getName());
            ie.initCause(e);
            throw ie;
        }
    }
}
