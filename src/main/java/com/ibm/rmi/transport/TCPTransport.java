/*
 * Serves and dials plain TCP sockets for the ORB. listen opens a server socket and starts a daemon
 * thread that accepts connections. getConnection reuses a cached open client connection for the
 * host and port, or dials a new one after reclaim has trimmed the cache. Every accepted or dialled
 * socket goes through open, which wraps it in a Connection and starts its reader thread. A
 * socket's removeConnection closes it and drops its Connection from both collections; shutdown
 * closes the listener and cleans up every known connection.
 */
package com.ibm.rmi.transport;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ConnectionKey;
import com.ibm.CORBA.transport.Transport;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.rmi.iiop.Connection;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;

/**
 * The default transport: plain TCP sockets, one listener, client connections
 * cached per host and port.
 */
public class TCPTransport implements Transport
{
    private ORB orb;
    private ServerSocket listener;
    /**
     * Client connections by ConnectionKey; an entry may be closed until getConnection replaces it
     * or removed drops it.
     */
    private final Map clientConnections = new ConcurrentHashMap();
    /**
     * A synchronized list, so iterating it needs its lock, as shutdown takes.
     */
    private final List serverConnections = Collections.synchronizedList(new ArrayList());

    public void init(ORB orb) {
        this.orb = orb;
    }

    public synchronized int listen(String host, int port, int queueDepth) {
        try {
            // A null host binds every local address; port 0 lets the system pick a free port,
            // hence the actual port is returned.
            listener = new ServerSocket(port, queueDepth, host == null ? null : InetAddress.getByName(host));
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "listen:45", e);
            throw new INTERNAL("listen " + host + ":" + port + ": " + e, 1229124996, CompletionStatus.COMPLETED_NO);
        }
        // The thread keeps its own socket reference, so it does not depend on the field, which
        // shutdown sets to null.
        final ServerSocket ss = listener;
        Thread t = new Thread("ORB listener " + ss.getLocalPort()) {
            public void run() {
                // Accept failures, including the one raised when shutdown closes the socket, are
                // only traced; the loop ends once the socket is closed.
                while (!ss.isClosed()) {
                    try {
                        // Accepted connections get a null key, so they never enter the client
                        // cache.
                        serverConnections.add(open(ss.accept(), null, true));
                    } catch (IOException e) {
                        if (ORBRas.isTrcLogging)
                            ORBRas.orbTrcLogger.trace(8208L, this, "run:59", e.toString());
                    }
                }
            }
        };
        // A daemon thread, so the listener alone does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        return ss.getLocalPort();
    }

    public Connection getConnection(String host, int port) {
        ConnectionKey key = new ConnectionKey(host, port);
        Connection c = (Connection) clientConnections.get(key);
        // A closed cached connection is not reused: a new one is dialled and its put replaces the
        // old entry.
        if (c != null && !c.isClosed()) {
            c.updateTimeStamp();
            return c;
        }
        reclaim();
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(host, port), orb.getConnectTimeout());
        } catch (IOException e) {
            try { s.close(); } catch (IOException e2) {}
            ORBRas.orbTrcLogger.exception(4104L, this, "getConnection:84", e);
            throw new COMM_FAILURE("connect " + key + ": " + e, 1229124355, CompletionStatus.COMPLETED_NO);
        }
        c = open(s, key, false);
        clientConnections.put(key, c);
        return c;
    }

    // Past MaxOpenConnections, close idle client connections, the most
    // stale first, down to the low-water mark.
    private void reclaim() {
        // E.g. with a high-water mark of 100 and a low-water mark of 80, nothing happens below 100
        // entries. At 100, idle connections are closed stalest first until fewer than 80 remain or
        // none idle is left. Busy connections are never closed here.
        if (clientConnections.size() < orb.getHighWaterMark())
            return;
        List idle = new ArrayList();
        for (Iterator i = clientConnections.values().iterator(); i.hasNext();) {
            Connection c = (Connection) i.next();
            if (!c.isBusy())
                idle.add(c);
        }
        while (clientConnections.size() >= orb.getLowWaterMark() && !idle.isEmpty()) {
            Connection stalest = null;
            for (Iterator i = idle.iterator(); i.hasNext();) {
                Connection c = (Connection) i.next();
                if (c.isMoreStaleThan(stalest))
                    stalest = c;
            }
            idle.remove(stalest);
            clientConnections.remove(stalest.getConnectionKey());
            try {
                // The connection is already out of the cache, so a cleanup failure is only logged.
                stalest.cleanUp();
            } catch (Exception e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "reclaim:121", e);
            }
        }
    }

    private Connection open(Socket s, ConnectionKey key, boolean isServer) {
        Connection c = new Connection(orb, orb.getTransportManager().getServerGIOP(), isServer);
        c.setConnectionKey(key);
        try {
            // Output is buffered; the SocketConnection lets the Connection close the socket and
            // unregister itself through removeConnection.
            c.setStreams(s.getInputStream(), new BufferedOutputStream(s.getOutputStream()), new SocketConnection(s, c));
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "open:132", e);
            throw new COMM_FAILURE(e.toString(), 1229124356, CompletionStatus.COMPLETED_NO);
        }
        // The reader thread starts only after the streams are set.
        orb.getReaderPool().startReaderThread(c);
        return c;
    }

    public void shutdown() {
        try {
            if (listener != null)
                listener.close();
        } catch (IOException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "shutdown:143", e);
        }
        listener = null;
        // Works on a snapshot, as cleanUp can lead to removeConnection, which changes both
        // collections.
        List all = new ArrayList(clientConnections.values());
        synchronized (serverConnections) {
            all.addAll(serverConnections);
        }
        for (Iterator i = all.iterator(); i.hasNext();) {
            Connection c = (Connection) i.next();
            try {
                c.cleanUp(); // a server connection tells its client with CloseConnection
            } catch (Exception e) {
                // delete is the fallback when an orderly cleanUp throws.
                c.delete();
            }
        }
    }

    private void removed(Connection c) {
        serverConnections.remove(c);
        if (c.getConnectionKey() != null)
            clientConnections.remove(c.getConnectionKey(), c);
    }

    private class SocketConnection implements TransportConnection
    {
        private final Socket socket;
        private final Connection conn;

        SocketConnection(Socket socket, Connection conn) {
            this.socket = socket;
            this.conn = conn;
        }

        public Object getConnectionData() { return socket; }

        public String getConnectionParameterString() {
            // Gives the form L=<local address>:<local port>:R=<remote address>:<remote port>.
            return "L=" + getLocalHost() + ":" + getLocalPort() + ":R=" + getRemoteHost() + ":" + getRemotePort();
        }

        public String getLocalHost() { return socket.getLocalAddress().getHostAddress(); }

        public int getLocalPort() { return socket.getLocalPort(); }

        public String getRemoteHost() { return socket.getInetAddress().getHostAddress(); }

        public int getRemotePort() { return socket.getPort(); }

        public void preReply() {}

        public void preWrite(boolean expectReply) {}

        public void removeConnection() {
            try {
                socket.close();
            } catch (IOException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "removeConnection:188", e);
            }
            // Runs after the socket is closed, whether or not closing threw.
            removed(conn);
        }
    }
}
