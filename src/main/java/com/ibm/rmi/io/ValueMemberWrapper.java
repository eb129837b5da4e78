package com.ibm.rmi.io;

import com.ibm.rmi.iiop.CDRInputStream;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ValueMember;

public class ValueMemberWrapper extends ClassDescription
{
    public void setValueMember(ValueMember member) {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.setValueMember");
    }

    public void setPreferredCL(ClassLoader loader) {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.setPreferredCL");
    }

    public void reset() {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.reset");
    }

    public boolean isPrimitive() {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.isPrimitive");
    }

    public Class getType() {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.getType");
    }

    public boolean isValueType(CDRInputStream in) {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.isValueType");
    }

    public boolean isAbstractInterface(CDRInputStream in) {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.isAbstractInterface");
    }

    public boolean isRemoteInterface() {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.isRemoteInterface");
    }

    public boolean isAny() {
        throw new NO_IMPLEMENT("GAP ValueMemberWrapper.isAny");
    }
}
