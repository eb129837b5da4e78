package com.ibm.rmi.util;

import java.io.IOException;
import org.omg.CORBA.NO_IMPLEMENT;

public class RepositoryId
{
    public static final String kClassDescValueRepID = "RMI:javax.rmi.CORBA.ClassDesc:2BABDA04587ADCCC:CFBF02CF5294176B";
    public static final Cache cache = new Cache();
    public static String createForAnyType(Class type) {
        throw new NO_IMPLEMENT("GAP RepositoryId.createForAnyType");
    }

    public static String createForCustomJavaType(Class type) {
        throw new NO_IMPLEMENT("GAP RepositoryId.createForCustomJavaType");
    }

    public static int getTypeInfo(int valueTag) {
        throw new NO_IMPLEMENT("GAP RepositoryId.getTypeInfo");
    }

    public static boolean isChunkedEncoding(int valueTag) {
        throw new NO_IMPLEMENT("GAP RepositoryId.isChunkedEncoding");
    }

    public static boolean isCodeBasePresent(int valueTag) {
        throw new NO_IMPLEMENT("GAP RepositoryId.isCodeBasePresent");
    }

    public static boolean useFullValueDescription(Class clazz, String repositoryID, boolean oldSUID) throws IOException {
        throw new NO_IMPLEMENT("GAP RepositoryId.useFullValueDescription");
    }

    public Class getClassFromType() throws ClassNotFoundException {
        throw new NO_IMPLEMENT("GAP RepositoryId.getClassFromType");
    }

    public Class getClassFromType(String codebase, ClassLoader loader) throws ClassNotFoundException {
        throw new NO_IMPLEMENT("GAP RepositoryId.getClassFromType");
    }

    public Class getClassFromType(Class expectedType, String codebase, ClassLoader loader) throws ClassNotFoundException {
        throw new NO_IMPLEMENT("GAP RepositoryId.getClassFromType");
    }

    public String getClassName() {
        throw new NO_IMPLEMENT("GAP RepositoryId.getClassName");
    }

    public boolean isIDLType() {
        throw new NO_IMPLEMENT("GAP RepositoryId.isIDLType");
    }

    public boolean isProxy() {
        throw new NO_IMPLEMENT("GAP RepositoryId.isProxy");
    }

    public boolean isSequence() {
        throw new NO_IMPLEMENT("GAP RepositoryId.isSequence");
    }

    public static class Cache
    {
        public RepositoryId getId(String repositoryID) {
            throw new NO_IMPLEMENT("GAP RepositoryId.Cache.getId");
        }
    }

}
