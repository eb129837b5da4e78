package com.ibm.rmi.corba;

/** Keeps the TypeCodes read from streams by repository id, so one instance serves every read of a type. */
public interface TypeCodeFactory
{
    void setTypeCode(String id, TypeCodeImpl code);

    TypeCodeImpl getTypeCode(String id);
}
