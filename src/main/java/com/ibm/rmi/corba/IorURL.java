/*
 * Turns an IOR, given directly or parsed from its string form, into a generic stub whose delegate
 * the ORB's subcontract registry picks for that IOR.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.org.omg.CORBA._ObjectStub;
import org.omg.CORBA.portable.ObjectImpl;

/** An "IOR:" string or an IOR, resolved to a stub whose delegate comes from the subcontract registry. */
public class IorURL implements ObjectURL
{
    private String iorString;
    private IOR ior;

    public IorURL(String iorString) {
        this.iorString = iorString;
    }

    public IorURL(IOR ior, ORB orb) {
        this.ior = ior;
    }

    public boolean isIOR() {
        return true;
    }

    public org.omg.CORBA.Object resolve(ORB orb) {
        // When no IOR was given, the string is parsed again on each resolve.
        IOR ior = this.ior != null ? this.ior : new com.ibm.rmi.IOR(orb, iorString);
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4100L, this, "resolve:30", ior);
        // A nil IOR resolves to null rather than to a stub.
        if (ior.is_nil()) return null;
        ObjectImpl stub = new _ObjectStub();
        stub._set_delegate(orb.getSubcontractRegistry().getClientSubcontract(ior));
        return stub;
    }
}
