/*
 * Parses a corbaloc or corbaname URL once into parallel per-address arrays of host, port and GIOP
 * version, plus one object key; resolve then turns these into an object reference. The scheme is
 * whatever comes before the first ':', and text from '#' on is skipped here so that Corbaname can
 * read it. A lone rir: address makes resolve look up the ORB's initial references by the key
 * instead. Malformed parts raise BAD_PARAM through badURL, which also logs the exception.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.IOR;
import com.ibm.rmi.Profile;
import java.io.ByteArrayOutputStream;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.ORBPackage.InvalidName;

/**
 * corbaloc:iiop:[major.minor@]host[:port][,iiop:...][/key] (also ":" for "iiop:")
 * and corbaloc:rir:[/name]. The key is %-escaped; anything after '#' is left to Corbaname.
 */
public class Corbaloc implements ObjectURL
{
    private static final int DEFAULT_PORT = 2809;

    private boolean rir;
    private String[] hosts;
    private int[] ports;
    private byte[] majors;
    private byte[] minors;
    protected byte[] key;

    public Corbaloc(String url) {
        int hash = url.indexOf('#');
        // E.g. "corbaloc:iiop:1.2@host:2000,:other/Key%20X" gives the body
        // "iiop:1.2@host:2000,:other/Key%20X".
        String body = url.substring(url.indexOf(':') + 1, hash < 0 ? url.length() : hash);
        int slash = body.indexOf('/');
        // In the example the key becomes the five bytes of "Key X"; with no slash the key is
        // empty.
        key = unescape(slash < 0 ? "" : body.substring(slash + 1));
        // The -1 limit keeps empty entries, e.g. from a trailing comma, so they fail the host
        // check rather than vanish.
        String[] addrs = (slash < 0 ? body : body.substring(0, slash)).split(",", -1);
        hosts = new String[addrs.length];
        ports = new int[addrs.length];
        majors = new byte[addrs.length];
        minors = new byte[addrs.length];
        for (int i = 0; i < addrs.length; i++) {
            String a = addrs[i];
            // rir: counts only as the sole address; returning here leaves the address arrays
            // unfilled, and resolve does not read them in that case.
            if (a.equalsIgnoreCase("rir:") && addrs.length == 1) {
                rir = true;
                if (key.length == 0) key = "NameService".getBytes();
                return;
            }
            if (a.regionMatches(true, 0, "iiop:", 0, 5)) a = a.substring(5);
            else if (a.startsWith(":")) a = a.substring(1);
            else throw badURL(url, 1330446344);
            // Without a version prefix the address is GIOP 1.0.
            majors[i] = 1;
            int at = a.indexOf('@');
            try {
                if (at >= 0) {
                    int dot = a.indexOf('.');
                    // The dot must come before the '@': "1.2@host" gives major 1 and minor 2.
                    if (dot < 0 || dot > at) throw badURL(url, 1330446344);
                    majors[i] = Byte.parseByte(a.substring(0, dot));
                    minors[i] = Byte.parseByte(a.substring(dot + 1, at));
                    a = a.substring(at + 1);
                }
                // For a bracketed IPv6 host the port colon is searched for after ']', so colons
                // inside the address are skipped.
                int colon = a.startsWith("[") ? a.indexOf(':', a.indexOf(']')) : a.indexOf(':');
                hosts[i] = colon < 0 ? a : a.substring(0, colon);
                ports[i] = colon < 0 ? DEFAULT_PORT : Integer.parseInt(a.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw badURL(url, 1330446344);
            }
            if (hosts[i].startsWith("[") && hosts[i].endsWith("]"))
                hosts[i] = hosts[i].substring(1, hosts[i].length() - 1);
            // An empty host or a port outside 0..65535 is rejected; a missing port became 2809
            // above.
            if (hosts[i].length() == 0 || ports[i] < 0 || ports[i] > 65535)
                throw badURL(url, 1330446344);
        }
    }

    static BAD_PARAM badURL(String url, int minor) {
        BAD_PARAM e = new BAD_PARAM("Bad object URL: " + url, minor, CompletionStatus.COMPLETED_NO);
        ORBRas.orbTrcLogger.exception(4104L, Corbaloc.class.getName(), "badURL:84", e);
        return e;
    }

    /** Decodes %xx escapes into bytes; other characters stand for themselves. */
    static byte[] unescape(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%') {
                // Needs two characters after '%'. An invalid hex digit makes Character.digit
                // return -1, which leaves v negative whichever digit it is. E.g. "%2F" gives 47.
                int v = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) << 4 | Character.digit(s.charAt(i + 2), 16) : -1;
                if (v < 0) throw badURL(s, 1330446345);
                out.write(v);
                i += 2;
            } else {
                // Other characters are written as their low eight bits.
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    public boolean isIOR() {
        return false;
    }

    /** The object at the first address that answers (the last address is not tried first). */
    public org.omg.CORBA.Object resolve(ORB orb) {
        if (rir) {
            // The key bytes are read in the platform's default charset.
            String name = new String(key);
            try {
                return orb.resolve_initial_references(name);
            } catch (InvalidName e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "resolve:121", e);
                throw new BAD_PARAM("corbaloc:rir: unknown name " + name, 1330446346, CompletionStatus.COMPLETED_NO);
            }
        }
        // Addresses are tried in order, each as an IOR with an empty type id. Each address but the
        // last must answer _non_existent false, and an exception there moves on to the next one.
        // The last address is returned untested: with two addresses where the first reports
        // non-existent, the second is returned.
        for (int i = 0; ; i++) {
            IOR ior = new IOR(orb, "", new Profile(orb, majors[i], minors[i], hosts[i], ports[i], new ObjectKey(key)));
            org.omg.CORBA.Object obj = new IorURL(ior, orb).resolve(orb);
            if (i == hosts.length - 1) return obj;
            try {
                if (!obj._non_existent()) return obj;
            } catch (SystemException e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "resolve:133", hosts[i] + ":" + ports[i] + " " + e);
            }
        }
    }
}
