/*
 * Loading runs in groups in the order the caller invokes them: the first group takes only
 * ThreadPool and ReaderPool plugins, the second takes WLMPlugin types, the third takes transports,
 * and loadPlugins takes everything left. The done set keeps any class from being loaded twice
 * across groups. Lookups go through byType, where the first plugin loaded for a type is the one
 * getPlugin and getElement return.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.ras.ORBRas;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.rmi.CORBA.Util;

/**
 * Loads the plugin classes named by com.ibm.CORBA.ORBPluginClass.<class>
 * properties and finds them by type: a plugin is registered under its class,
 * its superclasses and every interface it implements. The built-in elements
 * (ThreadPool, ReaderPool, Transport) are used where no plugin of their type
 * was loaded.
 */
public class PluginRegistry
{
    /**
     * Pairs of a type name and a built-in class; getElement instantiates the second only when no
     * loaded plugin has the first type.
     */
    private static final String[][] defaultElements = {
        { "com.ibm.CORBA.iiop.ThreadPool", "com.ibm.CORBA.iiop.ThreadPoolImpl" },
        { "com.ibm.CORBA.transport.ReaderPool", "com.ibm.CORBA.transport.ReaderPoolImpl" },
        { "com.ibm.CORBA.transport.Transport", "com.ibm.rmi.transport.TCPTransport" }
    };

    private final ORB orb;
    private final List plugins = new ArrayList();
    private final Map byType = new HashMap();
    private final Map defaults = new HashMap();
    /**
     * Holds class names already loaded or failed, so no later group retries them.
     */
    private final Set done = new HashSet();

    public PluginRegistry(ORB orb) {
        this.orb = orb;
    }

    public void loadPrereqPluginsGroupOne(List plugClasses) {
        load(plugClasses, new String[] { defaultElements[0][0], defaultElements[1][0] });
    }

    public void loadPrereqPluginsGroupTwo(List plugClasses) {
        load(plugClasses, new String[] { "com.ibm.CORBA.iiop.WLMPlugin" });
    }

    public void loadPrereqPluginsGroupThree(List plugClasses) {
        load(plugClasses, new String[] { defaultElements[2][0] });
    }

    public void loadPlugins(List plugClasses) {
        load(plugClasses, null);
    }

    /** Loads the classes not loaded yet that are of one of the types (all when types is null). */
    private synchronized void load(List plugClasses, String[] types) {
        for (int i = 0; i < plugClasses.size(); i++) {
            String name = (String) plugClasses.get(i);
            if (done.contains(name)) continue;
            try {
                Class cl = Util.loadClass(name, null, null);
                Set names = typeNames(cl, new HashSet());
                boolean wanted = (types == null);
                for (int j = 0; !wanted && j < types.length; j++) {
                    wanted = names.contains(types[j]);
                }
                // A class outside this group's types is not marked done, so a later group can
                // still load it.
                if (!wanted) continue;
                done.add(name);
                // This needs a public no-argument constructor; any exception here, including a
                // class that is not a Plugin, lands in the catch and marks the class done.
                Plugin plugin = (Plugin) cl.newInstance();
                plugin.init((com.ibm.CORBA.iiop.ORB) orb);
                plugins.add(plugin);
                for (Object type : names) {
                    List list = (List) byType.get(type);
                    // Each list keeps load order, which makes the first loaded plugin the one
                    // getPlugin returns.
                    if (list == null) byType.put(type, list = new ArrayList());
                    list.add(plugin);
                }
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "load:76", "Loaded plugin " + name);
            } catch (Exception e) {
                done.add(name);
                ORBRas.orbTrcLogger.exception(4104L, this, "load:79", e);
            }
        }
    }

    private static Set typeNames(Class cl, Set names) {
        // add returns false for a name already seen, which stops the walk where two interfaces
        // share a parent; for an interface, getSuperclass is null, so only its superinterfaces are
        // followed. A class P implementing Transport yields P, Transport, Transport's
        // superinterfaces and java.lang.Object.
        for (; cl != null && names.add(cl.getName()); cl = cl.getSuperclass()) {
            Class[] ifs = cl.getInterfaces();
            for (int i = 0; i < ifs.length; i++) typeNames(ifs[i], names);
        }
        return names;
    }

    public synchronized Object getElement(String type) {
        Plugin plugin = getPlugin(type);
        if (plugin != null) return plugin;
        Object element = defaults.get(type);
        // A successfully built default is cached in defaults, so it is built once; a failed build
        // is not cached and is tried again on the next call, and a type outside defaultElements
        // gives null.
        for (int i = 0; element == null && i < defaultElements.length; i++) {
            if (defaultElements[i][0].equals(type)) {
                try {
                    element = Class.forName(defaultElements[i][1]).newInstance();
                } catch (Exception e) {
                    ORBRas.orbTrcLogger.exception(4104L, this, "getElement:101", e);
                    return null;
                }
                ((Plugin) element).init((com.ibm.CORBA.iiop.ORB) orb);
                defaults.put(type, element);
            }
        }
        return element;
    }

    public synchronized Plugin getPlugin(String type) {
        List list = (List) byType.get(type);
        return list == null ? null : (Plugin) list.get(0);
    }

    public synchronized Plugin[] getPlugins(String type) {
        List list = (List) byType.get(type);
        // Returns an empty array, never null, when nothing was loaded for the type.
        return list == null ? new Plugin[0] : (Plugin[]) list.toArray(new Plugin[list.size()]);
    }

    public synchronized Plugin[] getPlugins() {
        return (Plugin[]) plugins.toArray(new Plugin[plugins.size()]);
    }
}
