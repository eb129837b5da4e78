package com.ibm.CORBA.iiop;

/**
 * The servant of a local call, as servant_preinvoke hands it to a stub:
 * the servant (or the proxy that stands for it), the CORBA object (tie) that
 * the special methods run against, and the state servant_postinvoke restores.
 */
public class ServantObject extends org.omg.CORBA.portable.ServantObject
{
    public Object tie;
    public boolean byProxy;
    public boolean typeMismatch;
    public ServantObject previousProxy;
    public Object localRequest;

    /** The servant object the client delegate holds for this call's servant. */
    public ServantObject getLocalServantObject() {
        return this;
    }
}
