package com.ibm.rmi.corba.DynamicAny;

import com.ibm.rmi.corba.ORB;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryPackage.InconsistentTypeCode;

public class DynAnyFactoryImpl extends LocalObject implements DynAnyFactory
{
    public DynAnyFactoryImpl(ORB orb) {
        throw new NO_IMPLEMENT("GAP DynAnyFactoryImpl.DynAnyFactoryImpl");
    }

    public DynAny create_dyn_any(Any value) throws InconsistentTypeCode {
        throw new NO_IMPLEMENT("GAP DynAnyFactoryImpl.create_dyn_any");
    }

    public DynAny create_dyn_any_from_type_code(TypeCode type) throws InconsistentTypeCode {
        throw new NO_IMPLEMENT("GAP DynAnyFactoryImpl.create_dyn_any_from_type_code");
    }
}
