/*
 * Abstract object reference. Concrete subclasses stringify it, test it for nil, expose its
 * profile, type id, codebase and code set component, and read or write it on CORBA streams.
 */
package com.ibm.CORBA.iiop;

/** An interoperable object reference. */
public abstract class IOR
{
    public abstract String stringify();
    public abstract boolean is_nil();
    public abstract Profile getProfile();
    public abstract String getTypeId();
    public abstract String getCodebase();
    public abstract CodeSetComponentInfo getCodeSetComponentInfo();
    public abstract boolean isBootstrap();
    public abstract boolean isHeadless();
    public abstract short getPartnerExtended();
    public abstract void read(org.omg.CORBA.portable.InputStream in);
    public abstract void write(org.omg.CORBA.portable.OutputStream out);
}
