/*
 * Abstract registry mapping IORs to client delegates, and subcontract ids or object keys to server
 * subcontracts.
 */
package com.ibm.CORBA.iiop;

public abstract class SubcontractRegistry
{
    public abstract void registerDefaultSubcontracts();
    public abstract ClientDelegate getClientSubcontract(IOR ior);
    public abstract ServerSubcontract getServerSubcontract(int scid);
    public abstract ServerSubcontract getServerSubcontract(ObjectKey key);
}
