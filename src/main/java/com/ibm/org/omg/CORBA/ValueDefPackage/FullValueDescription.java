/*
 * Value type description returned by CodeBase operations; CodeBase_Tie expands it into the full
 * OMG struct when replying.
 */
package com.ibm.org.omg.CORBA.ValueDefPackage;

import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.IDLEntity;

public final class FullValueDescription implements IDLEntity
{
    public String id;
    public boolean is_custom;
    public ValueMember[] members;
    public String[] supported_interfaces;
    public String base_value;
}
