package com.ibm.rmi.util;

/**
 * One entry of the stub-class cache of read_Object(Class): the stub class
 * made for an IOR's type id and codebase read through a class loader;
 * entries for the same expected type are chained.
 */
public class ClassInfo
{
    private final Class actualClass;
    private final Class stubClass;
    private final String codebase;
    private final String typeId;
    private final ClassLoader loader;
    private ClassInfo next;

    public ClassInfo(Class actualClass, Class stubClass, String codebase, String typeId, ClassLoader loader) {
        // a local servant handed out as itself is no stub class: it is not reused for other IORs
        this.actualClass = org.omg.CORBA.portable.InvokeHandler.class.isAssignableFrom(actualClass)
            || org.omg.CORBA.DynamicImplementation.class.isAssignableFrom(actualClass) ? null : actualClass;
        this.stubClass = stubClass;
        this.codebase = codebase;
        this.typeId = typeId;
        this.loader = loader;
    }

    /** True if a local object of class stubClass can be handed out as expectedType. */
    public static boolean isCompatible(Class stubClass, Class expectedType, ClassLoader loader) {
        return expectedType != null && expectedType.isAssignableFrom(stubClass);
    }

    public boolean matches(Class stubClass, String codebase, String typeId, ClassLoader loader) {
        return stubClass == this.stubClass && typeId.equals(this.typeId) && loader == this.loader
            && (codebase == null ? this.codebase == null : codebase.equals(this.codebase));
    }

    public ClassInfo next() {
        return next;
    }

    public void next(ClassInfo info) {
        next = info;
    }

    public Class getActualClass() {
        return actualClass;
    }
}
