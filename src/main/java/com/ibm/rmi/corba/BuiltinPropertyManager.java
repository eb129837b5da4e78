/*
 * Gathers the ORB's own com.ibm.CORBA.* settings once, at construction. The ORB reads each listed
 * name from its sources into one Properties object and then checks defaults on that same object.
 * Later getProperty and setProperty calls read and change that object. Values set later keep a
 * source label when the store supports one.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.PropertyManager;
import com.ibm.rmi.util.SourcedProperties;
import java.util.Properties;

/**
 * The property manager of the ORB's own com.ibm.CORBA.* names: reads them
 * from every source and fills the defaults.
 */
public class BuiltinPropertyManager implements PropertyManager
{
    private static final String C = "com.ibm.CORBA.";
    /**
     * The names the ORB looks up for this manager; getPropertyNames hands out this same array
     * rather than a copy.
     */
    private static final String[] propNames = {
        C + "AllowUserInterrupt", C + "AlwaysUseOMG4796", C + "BootstrapHost", C + "BootstrapPort",
        C + "BufferSize", C + "CodebaseURLEnabled", C + "ConnectTimeout", C + "Debug", C + "Debug.Output",
        C + "DynamicStubs", C + "EnableServerKeepAlive", C + "FragmentSize", C + "FragmentTimeout",
        C + "GIOPAddressingDisposition", C + "HidePropertyValues", C + "InitialReferencesURL",
        C + "LargeDataBufferSize", C + "ListenerPort", C + "LocalHost", C + "LocateRequestTimeout",
        C + "MaxBufferPoolSize", C + "MaxGIOPMinor", C + "MaxLargeDataBufferPoolSize",
        C + "MaxOpenConnections", C + "MinOpenConnections", C + "NoLocalInterceptors",
        C + "ORBCharEncoding", C + "ORBWCharDefault", C + "RasManager", C + "RequestTimeout",
        C + "SINOClient", C + "SendConnectionContexts", C + "SendingContextRunTimeSupported",
        C + "ServerId", C + "ServerSocketQueueDepth", C + "ThreadPool.InactivityTimeout",
        C + "ThreadPool.IsGrowable", C + "ThreadPool.MaximumSize", C + "ThreadPool.MinimumSize",
        C + "enableClientCallbacks", C + "enableLocateRequest", C + "requestRetriesCount",
        C + "requestRetriesDelay"
    };
    /**
     * Passed to readProperties beside the full list, in the URL-names parameter; its one entry
     * also appears in propNames.
     */
    private static final String[] urlPropNames = { C + "InitialReferencesURL" };

    private final Properties props;

    public BuiltinPropertyManager(com.ibm.CORBA.iiop.ORB orb) {
        // Reading fills the store before the defaults are checked on the same object.
        props = orb.readProperties(this, propNames, urlPropNames);
        orb.checkPropertyDefaults(props);
    }

    public Properties getProperties() {
        return props;
    }

    public String[] getPropertyNames() {
        return propNames;
    }

    /**
     * A SourcedProperties store keeps the source label beside the value; a plain Properties store
     * takes only the value and drops the label.
     */
    public static void setSourcedProperty(Properties props, String key, String value, String source) {
        if (props instanceof SourcedProperties) {
            ((SourcedProperties) props).setProperty(key, value, source);
        } else {
            props.setProperty(key, value);
        }
    }

    /**
     * Null for a plain Properties store, which keeps no sources.
     */
    public static String getLatestSource(Properties props) {
        return (props instanceof SourcedProperties) ? ((SourcedProperties) props).getDefaultSource() : null;
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * Always reports success; the value is stored under the source label "ORB.setProperty".
     */
    public boolean setProperty(String key, String value) {
        setSourcedProperty(props, key, value, "ORB.setProperty");
        return true;
    }

    /** ORB.getProperty now asks the new manager; the ORB itself keeps reading the value read here. */
    public void override(String key, PropertyManager newManager) {
    }
}
