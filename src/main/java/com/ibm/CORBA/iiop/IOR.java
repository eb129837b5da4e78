package com.ibm.CORBA.iiop;

import org.omg.CORBA.NO_IMPLEMENT;

public class IOR
{
    public String stringify() {
        throw new NO_IMPLEMENT("GAP IOR.stringify");
    }

    public boolean is_nil() {
        throw new NO_IMPLEMENT("GAP IOR.is_nil");
    }

    public Profile getProfile() {
        throw new NO_IMPLEMENT("GAP IOR.getProfile");
    }

    public String getTypeId() {
        throw new NO_IMPLEMENT("GAP IOR.getTypeId");
    }

    public String getCodebase() {
        throw new NO_IMPLEMENT("GAP IOR.getCodebase");
    }

    public CodeSetComponentInfo getCodeSetComponentInfo() {
        throw new NO_IMPLEMENT("GAP IOR.getCodeSetComponentInfo");
    }

    public boolean isBootstrap() {
        throw new NO_IMPLEMENT("GAP IOR.isBootstrap");
    }

    public boolean isHeadless() {
        throw new NO_IMPLEMENT("GAP IOR.isHeadless");
    }

    public short getPartnerExtended() {
        throw new NO_IMPLEMENT("GAP IOR.getPartnerExtended");
    }

    public void read(org.omg.CORBA.portable.InputStream in) {
        throw new NO_IMPLEMENT("GAP IOR.read");
    }

    public void write(org.omg.CORBA.portable.OutputStream out) {
        throw new NO_IMPLEMENT("GAP IOR.write");
    }
}
