/*
 * Host and port pair used as a map key. Host matching ignores case, and hashCode lower-cases the
 * host, so keys that are equal also hash alike.
 */
package com.ibm.CORBA.transport;

public class ConnectionKey
{
    private final String host;
    private final int port;

    public ConnectionKey(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean equals(Object o) {
        return o instanceof ConnectionKey && ((ConnectionKey) o).port == port
            && ((ConnectionKey) o).host.equalsIgnoreCase(host);
    }

    public int hashCode() { return host.toLowerCase().hashCode() ^ port; }

    /**
     * Shows the host as given, e.g. "Example.org:2809".
     */
    public String toString() { return host + ":" + port; }
}
