/*
 * Abstract view of a class for IIOP marshalling: its Java type and the IDL kind it maps to.
 */
package com.ibm.rmi.io;

import com.ibm.rmi.iiop.CDRInputStream;

public abstract class ClassDescription
{
    public abstract Class getType();
    public abstract boolean isValueType(CDRInputStream in);
    public abstract boolean isAbstractInterface(CDRInputStream in);
    public abstract boolean isRemoteInterface();
    public abstract boolean isAny();
}
