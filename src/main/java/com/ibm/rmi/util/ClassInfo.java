package com.ibm.rmi.util;

import org.omg.CORBA.NO_IMPLEMENT;

public class ClassInfo
{
    public ClassInfo(Class actualClass, Class stubClass, String codebase, String typeId, ClassLoader loader) {
        throw new NO_IMPLEMENT("GAP ClassInfo.ClassInfo");
    }

    public static boolean isCompatible(Class stubClass, Class expectedType, ClassLoader loader) {
        throw new NO_IMPLEMENT("GAP ClassInfo.isCompatible");
    }

    public boolean matches(Class stubClass, String codebase, String typeId, ClassLoader loader) {
        throw new NO_IMPLEMENT("GAP ClassInfo.matches");
    }

    public ClassInfo next() {
        throw new NO_IMPLEMENT("GAP ClassInfo.next");
    }

    public void next(ClassInfo info) {
        throw new NO_IMPLEMENT("GAP ClassInfo.next");
    }

    public Class getActualClass() {
        throw new NO_IMPLEMENT("GAP ClassInfo.getActualClass");
    }
}
