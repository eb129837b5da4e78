/*
 * Resolves a name by checking, in order, URLs from -ORBInitRef or properties, references
 * registered in this ORB, the -ORBDefaultInitRef prefix, and then either the InitialReferencesURL
 * file or bootstrap servers asked over IIOP. resolve_initial_references copies from the maps under
 * the lock and calls string_to_object outside it. The inner BootstrapServant answers the same get
 * and list operations that askBootstrap sends, using the references registered here.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.ras.ORBRas;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * The initial references of an ORB: the ones it registers itself, the ones
 * given by -ORBInitRef and -ORBDefaultInitRef, and the ones of another ORB's
 * bootstrap server (BootstrapHost:BootstrapPort) or of the
 * InitialReferencesURL.
 */
public class InitialReferenceClient
{
    private static final String ORBInitRef = "org.omg.CORBA.ORBInitRef";
    private static final String ORBDefaultInitRef = "org.omg.CORBA.ORBDefaultInitRef";

    private final ORB orb;
    /**
     * The map keeps insertion order, so listings report names in registration order.
     */
    private final Map registered = new LinkedHashMap();
    /**
     * Maps a name to the URL string from -ORBInitRef or properties.
     */
    private final Map initRefs = new HashMap();
    private String defaultInitRef = null;
    private URL servicesURL = null;
    private Properties services = null;

    public InitialReferenceClient(ORB orb) {
        this.orb = orb;
    }

    public synchronized void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
        // Only registered names count as duplicates; a name that is also in initRefs can still be
        // registered, but resolve_initial_references returns the initRefs URL first.
        if (id == null || id.length() == 0 || registered.containsKey(id)) {
            throw new InvalidName(id);
        }
        if (obj == null) {
            throw new BAD_PARAM("register_initial_reference: nil object for " + id, 1330446360, CompletionStatus.COMPLETED_NO);
        }
        registered.put(id, obj);
    }

    public String[] list_initial_services() {
        Set names;
        synchronized (this) {
            // The names are copied under the lock so the possibly remote listing below runs
            // without holding it; registered names come before initRefs names.
            names = new LinkedHashSet(registered.keySet());
            names.addAll(initRefs.keySet());
        }
        return list_initial_services_remote((String[]) names.toArray(new String[names.size()]));
    }

    /** The given names and those of the InitialReferencesURL or the bootstrap server. */
    public String[] list_initial_services_remote(String[] defaultServices) {
        // LinkedHashSet drops repeats while keeping the given names first.
        Set names = new LinkedHashSet(Arrays.asList(defaultServices));
        if (servicesURL != null) {
            names.addAll(services().keySet());
        } else {
            try {
                names.addAll(Arrays.asList((String[]) askBootstrap("list", null, bootstrapAddress())));
            } catch (SystemException e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "list_initial_services_remote:80", e.toString());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        String url;
        org.omg.CORBA.Object obj;
        synchronized (this) {
            url = (String) initRefs.get(id);
            obj = (org.omg.CORBA.Object) registered.get(id);
        }
        // An explicit init ref wins over a registered object of the same name.
        if (url != null) {
            return orb.string_to_object(url);
        }
        if (obj != null) {
            return obj;
        }
        if (defaultInitRef != null && id != null) {
            // For id Svc and default D, this gives D#Svc when D starts with corbaname and D/Svc
            // for any other default.
            return orb.string_to_object(defaultInitRef + (defaultInitRef.startsWith("corbaname") ? "#" : "/") + id);
        }
        return resolve_initial_references_remote(id, null);
    }

    /**
     * Asks the InitialReferencesURL for the name or, without one, the bootstrap
     * servers at the "host:port" addresses given (null: BootstrapHost:BootstrapPort).
     */
    public org.omg.CORBA.Object resolve_initial_references_remote(String id, String[] defaults) throws InvalidName {
        // With a services URL set, only its file is consulted; a name absent there goes straight
        // to InvalidName without asking any bootstrap server.
        if (id != null && servicesURL != null) {
            String ref = services().getProperty(id);
            if (ref != null) {
                return orb.string_to_object(ref);
            }
        } else if (id != null) {
            // Addresses are tried in order; the first non-nil answer is returned, and a failing
            // server is traced and skipped.
            String[] addresses = (defaults != null) ? defaults : new String[] { bootstrapAddress() };
            for (int i = 0; i < addresses.length; i++) {
                try {
                    org.omg.CORBA.Object obj = (org.omg.CORBA.Object) askBootstrap("get", id, addresses[i]);
                    if (obj != null) {
                        return obj;
                    }
                } catch (SystemException e) {
                    if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "resolve_initial_references_remote:124", addresses[i] + ": " + e);
                }
            }
        }
        // Also reached for a null id.
        throw new InvalidName(id);
    }

    private String bootstrapAddress() {
        return orb.getBootstrapHost() + ":" + orb.getBootstrapPort();
    }

    /** Calls "get" (the object named id) or "list" (the names) on the bootstrap server at host:port. */
    private Object askBootstrap(String op, String id, String address) {
        // Each call builds a fresh reference to the INIT object; for example, host:port gives
        // corbaloc:iiop:host:port/INIT.
        ObjectImpl server = (ObjectImpl) orb.string_to_object("corbaloc:iiop:" + address + "/INIT");
        // The loop repeats only to resend after a RemarshalException; every other outcome returns
        // or throws.
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = server._request(op, true);
                if (id != null) {
                    out.write_string(id);
                }
                in = server._invoke(out);
                // A non-null id marks a get, whose reply is one object reference; otherwise the
                // reply is a ulong count followed by that many strings, which is the layout
                // BootstrapServant writes.
                if (id != null) {
                    return in.read_Object();
                }
                String[] names = new String[in.read_ulong()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = in.read_string();
                }
                return names;
            } catch (RemarshalException e) {
                // send again
            } catch (ApplicationException e) {
                // A user exception from the server becomes BAD_OPERATION carrying its repository
                // id.
                throw new BAD_OPERATION(e.getId(), 1330446338, CompletionStatus.COMPLETED_MAYBE);
            } finally {
                // This runs on every exit, including the resend path; in is still null when
                // _invoke threw.
                server._releaseReply(in);
            }
        }
    }

    public synchronized void setDefaultRefs(String[] args) {
        // The i + 1 bound ignores a flag in the last position, since no value follows it. For
        // example, {"-ORBInitRef", "A=u"} adds A -> u and replaces any earlier entry for A.
        for (int i = 0; args != null && i + 1 < args.length; i++) {
            if ("-ORBInitRef".equals(args[i])) {
                addInitRef(args[++i], true);
            } else if ("-ORBDefaultInitRef".equals(args[i])) {
                // The default is assigned unconditionally, so an argument overrides a default
                // taken from properties whichever of the two is applied first.
                defaultInitRef = args[++i];
            }
        }
    }

    /** org.omg.CORBA.ORBInitRef (name=url), org.omg.CORBA.ORBInitRef.<name> and ORBDefaultInitRef; the arguments win. */
    public synchronized void setDefaultRefsFromProperties(Properties props) {
        if (props == null) {
            return;
        }
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if (key.equals(ORBInitRef)) {
                // replace is false, so names already set from arguments keep their URLs.
                addInitRef(props.getProperty(key), false);
            } else if (key.startsWith(ORBInitRef + ".")) {
                // For example, key org.omg.CORBA.ORBInitRef.Svc with value u becomes Svc=u.
                addInitRef(key.substring(ORBInitRef.length() + 1) + "=" + props.getProperty(key), false);
            }
        }
        if (defaultInitRef == null) {
            defaultInitRef = props.getProperty(ORBDefaultInitRef);
        }
    }

    private void addInitRef(String nameAndUrl, boolean replace) {
        int i = (nameAndUrl == null) ? -1 : nameAndUrl.indexOf('=');
        // An index of -1 means there is no '=' and 0 means an empty name; both are traced and
        // skipped. The URL is everything after the first '=', so A=b=c maps A to b=c.
        if (i <= 0) {
            if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "addInitRef:195", "Ignored ORBInitRef " + nameAndUrl);
            return;
        }
        String name = nameAndUrl.substring(0, i);
        if (replace || !initRefs.containsKey(name)) {
            initRefs.put(name, nameAndUrl.substring(i + 1));
        }
    }

    public synchronized void setServicesURL(URL url) {
        servicesURL = url;
        // Dropping the cache makes the next services() call read the new URL.
        services = null;
    }

    /** The name=reference lines of the InitialReferencesURL, read on first use. */
    private synchronized Properties services() {
        if (services == null) {
            services = new Properties();
            try {
                java.io.InputStream in = servicesURL.openStream();
                try {
                    services.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // The error is logged, and the Properties object stays cached with whatever was
                // loaded before the failure, so the URL is not read again until setServicesURL.
                ORBRas.orbTrcLogger.exception(4104L, this, "services:221", e);
            }
        }
        return services;
    }

    /** The servant of the bootstrap server: "get" and "list" over this ORB's own remote references. */
    public ObjectImpl createBootstrapServant() {
        return new BootstrapServant();
    }

    private synchronized org.omg.CORBA.Object getServed(String id) {
        Object obj = registered.get(id);
        // Local objects are withheld from the bootstrap server: get answers nil for them and list
        // leaves them out.
        return (obj instanceof LocalObject) ? null : (org.omg.CORBA.Object) obj;
    }

    private synchronized String[] servedNames() {
        List names = new ArrayList();
        for (Object id : registered.keySet()) {
            if (getServed((String) id) != null) names.add(id);
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    private class BootstrapServant extends ObjectImpl implements InvokeHandler
    {
        public String[] _ids() {
            return new String[] { "IDL:omg.org/CORBA/InitialReferences:1.0" };
        }

        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            OutputStream out;
            if ("get".equals(op)) {
                // An unknown or withheld name is written as a nil reference.
                org.omg.CORBA.Object obj = getServed(in.read_string());
                out = rh.createReply();
                out.write_Object(obj);
            } else if ("list".equals(op)) {
                String[] names = servedNames();
                out = rh.createReply();
                out.write_ulong(names.length);
                for (int i = 0; i < names.length; i++) {
                    out.write_string(names[i]);
                }
            } else {
                // Any other operation name is rejected before a reply is created.
                throw new BAD_OPERATION(op, 1330446338, CompletionStatus.COMPLETED_NO);
            }
            return out;
        }
    }
}
