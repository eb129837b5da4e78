package com.ibm.rmi.util;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.BoxedValueHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ValueFactory;

public class Utility
{
    public static void dprint(Object obj, String msg) {
        throw new NO_IMPLEMENT("GAP Utility.dprint");
    }

    public static void purgeStubForTie(Object obj) {
        throw new NO_IMPLEMENT("GAP Utility.purgeStubForTie");
    }

    public static ValueFactory getFactory(Class clazz, String codebase, ORB orb, String repositoryID) {
        throw new NO_IMPLEMENT("GAP Utility.getFactory");
    }

    public static BoxedValueHelper getHelper(Class clazz, String codebase, String repositoryID) {
        throw new NO_IMPLEMENT("GAP Utility.getHelper");
    }

    public static Class loadClassForClass(String className, String codebase, ClassLoader loader, Class relatedType, ClassLoader relatedLoader) throws ClassNotFoundException {
        throw new NO_IMPLEMENT("GAP Utility.loadClassForClass");
    }

    public static Class loadStubClass(String repositoryID, String codebase, Class expectedType, ClassLoader loader) throws ClassNotFoundException {
        throw new NO_IMPLEMENT("GAP Utility.loadStubClass");
    }

    public static org.omg.CORBA.Object loadStub(org.omg.CORBA.Object servant, Class stubClass, Class expectedType, String codebase, boolean onlyMostDerived) {
        throw new NO_IMPLEMENT("GAP Utility.loadStub");
    }

    public static Class readClassValue(InputStream in) {
        throw new NO_IMPLEMENT("GAP Utility.readClassValue");
    }

    public static void writeClassValue(OutputStream out, Class value) {
        throw new NO_IMPLEMENT("GAP Utility.writeClassValue");
    }

    public static Object readObjectAndNarrow(InputStream in, Class narrowTo) {
        throw new NO_IMPLEMENT("GAP Utility.readObjectAndNarrow");
    }

    public static Object readAbstractAndNarrow(org.omg.CORBA_2_3.portable.InputStream in, Class narrowTo) {
        throw new NO_IMPLEMENT("GAP Utility.readAbstractAndNarrow");
    }

    public static Object autoConnect(Object obj, ORB orb, boolean convertToStub) {
        throw new NO_IMPLEMENT("GAP Utility.autoConnect");
    }

    public static void throwNotSerializableForCorba(String className) {
        throw new NO_IMPLEMENT("GAP Utility.throwNotSerializableForCorba");
    }

    public static SystemException readSystemException(InputStream in) {
        throw new NO_IMPLEMENT("GAP Utility.readSystemException");
    }

    public static void writeSystemException(SystemException ex, OutputStream out) {
        throw new NO_IMPLEMENT("GAP Utility.writeSystemException");
    }
}
