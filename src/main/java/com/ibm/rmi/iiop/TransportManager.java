/*
 * Owns the server side's listener and the profile that references made by this ORB carry, and
 * hands out client connections for IORs. initTransports is idempotent: the first call asks the
 * transport to listen and records the host and port in serverProfile, and later calls see it set
 * and return. setTransport must come before any listening or connecting call.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.Transport;
import com.ibm.rmi.ServerGIOP;

public class TransportManager
{
    private final ORB orb;
    private final ServerGIOP serverGIOP;
    private Transport transport;
    private Profile serverProfile;

    public TransportManager(ORB orb) {
        this.orb = orb;
        this.serverGIOP = new ServerGIOP((com.ibm.CORBA.iiop.ORB) orb);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public ServerGIOP getServerGIOP() {
        return serverGIOP;
    }

    /**
     * Synchronized with getServerIIOPProfile and shutdown so two threads cannot both listen; the
     * port returned by listen, not the configured one, goes into the profile.
     */
    public synchronized void initTransports() {
        if (serverProfile != null)
            return;
        int port = transport.listen(orb.getUserSpecifiedLocalHost(), orb.getListenerPort(), orb.getSocketQueueDepth());
        serverProfile = new com.ibm.rmi.Profile(orb.getORBServerHost(), port);
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(8208L, this, "initTransports:34", "listening on " + orb.getORBServerHost() + ":" + port);
    }

    Profile getLocalProfile() {
        return serverProfile;
    }

    /** With client callbacks and no ListenerPort: no listener, references made are headless (port 0). */
    public synchronized Profile getServerIIOPProfile() {
        // With client callbacks on, storing a port-0 profile first makes initTransports return at
        // once, so no listener is opened.
        if (serverProfile == null && orb.getClientCallback())
            serverProfile = new com.ibm.rmi.Profile(orb.getORBServerHost(), 0);
        initTransports();
        return serverProfile;
    }

    /**
     * The connection to the target of the IOR: the client callback connection
     * held by its profile, else one of the transport.
     */
    public Connection getConnection(IOR ior) {
        Profile p = ior.getProfile();
        // A connection held by the target's profile is reused before one is opened by host and
        // port.
        Connection c = p instanceof com.ibm.rmi.Profile ? ((com.ibm.rmi.Profile) p).getConnection() : null;
        return c != null ? c : transport.getConnection(p.getHost(), p.getPort());
    }

    public synchronized void shutdown() {
        if (transport != null)
            transport.shutdown();
        // Clearing the profile lets a later initTransports listen again.
        serverProfile = null;
    }
}
