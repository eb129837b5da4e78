/*
 * Configures and runs the core of a CORBA ORB. set_parameters stores the init arguments,
 * properties or applet, then orbParameters marks the ORB ACTIVE, gathers interceptor and plugin
 * class names, parses the merged properties into typed fields, sizes buffer pools, loads plugins
 * in a fixed order, registers the POA, DynAnyFactory and interceptor initial references, and
 * finally marks the ORB INITIALIZED. Most public operations first call checkState, which rejects
 * an ORB that is not ready, shut down or destroyed. The class also converts objects to and from
 * IORs and object URLs, connects and disconnects servants through the subcontract registry, builds
 * TypeCodes and dynamic-invocation objects, and keeps value and policy factory registries.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.CDRInputStream;
import com.ibm.CORBA.iiop.CodeSetComponentInfo;
import com.ibm.CORBA.iiop.DynamicStub;
import com.ibm.CORBA.iiop.IIOPOutputStream;
import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.J2EEContainerPlugin;
import com.ibm.CORBA.iiop.LSDPlugin;
import com.ibm.CORBA.iiop.ORBRasManager;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ObjectResolver;
import com.ibm.CORBA.iiop.ObjectURL;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.Plugin;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.PropertyManager;
import com.ibm.CORBA.iiop.ServantObject;
import com.ibm.CORBA.iiop.ServerSubcontract;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.SubcontractRegistry;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.CORBA.iiop.UserKey;
import com.ibm.CORBA.iiop.WLMPlugin;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ReaderPool;
import com.ibm.CORBA.transport.Transport;
import com.ibm.jvm.Constants;
import com.ibm.org.omg.SendingContext.CodeBase_Tie;
import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.corba.DynamicAny.DynAnyFactoryImpl;
import com.ibm.rmi.iiop.BufferPool;
import com.ibm.rmi.iiop.CDROutputStream;
import com.ibm.rmi.iiop.CodeSetMapping;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.io.FVDCodeBaseImpl;
import com.ibm.rmi.pi.CodecFactoryImpl;
import com.ibm.rmi.pi.CurrentImpl;
import com.ibm.rmi.pi.InterceptorManager;
import com.ibm.rmi.poa.POACurrent;
import com.ibm.rmi.poa.POAImpl;
import com.ibm.rmi.ras.BufferedTrcLogger;
import com.ibm.rmi.ras.DefaultORBRasManager;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.SourcedProperties;
import com.ibm.rmi.util.Utility;
import com.ibm.rmi.util.Version;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Current;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.PortableInterceptor.PolicyFactory;

/**
 * Adds property parsing, lifecycle state and the CORBA ORB operations to the base ORB, and acts as
 * the TypeCodeFactory whose setTypeCode and getTypeCode cache TypeCodes by repository id; concrete
 * subclasses supply the GIOP client and the CDR stream factories declared abstract at the end.
 */
public abstract class ORB extends com.ibm.rmi.ORB implements TypeCodeFactory
{
    /**
     * Requests passed to send_multiple_requests_deferred that get_next_response has not yet
     * returned; poll_next_response only reads this vector and never removes from it.
     */
    private Vector _dynamicRequests;
    /**
     * Flag and monitor that notifyResponse sets and signals to wake a thread blocked in
     * get_next_response; the woken thread resets it before scanning again.
     */
    SynchVariable _svResponseReceived;
    /**
     * Bootstrap host and port, filled from com.ibm.CORBA.BootstrapHost and BootstrapPort in
     * parseProperties; the port keeps its previous value, 0 on a fresh ORB, when the text does not
     * parse.
     */
    protected String ORBInitialHost = "";
    protected int ORBInitialPort;
    /**
     * Local host and listener port from com.ibm.CORBA.LocalHost and ListenerPort; ORBServerPort
     * stays 0 unless a numeric listener port is given.
     */
    protected String ORBServerHost = "";
    protected int ORBServerPort = 0;
    /**
     * Set only by the applet form of set_parameters from the applet code base; the host string is
     * the bootstrap host default for applets, and stays empty when the applet is null.
     */
    protected String appletHost = "";
    protected URL appletCodeBase = null;
    /**
     * Native char code set; parseProperties replaces it from com.ibm.CORBA.ORBCharEncoding and
     * falls back to UTF8 when the mapping gives 0, UCS2 or UTF16.
     */
    protected int charEncoding = CodeSetMapping.ISO_8859_1;
    protected int wcharEncoding = CodeSetMapping.UCS2;
    /**
     * Stays 0 until ORBWCharDefault names UCS2 or UTF16, after which it holds the same value as
     * wcharEncoding.
     */
    protected int wcharDefault = 0;
    /**
     * -1 means no server id was configured; com.ibm.CORBA.ServerId is ignored entirely when
     * running in an applet.
     */
    protected int serverId = -1;
    protected String[] arguments = null; // org.omg.CORBA.ORB.init(args, ...)
    protected Properties initProps = null; // org.omg.CORBA.ORB.init(..., props)
    protected Applet initApplet = null; // org.omg.CORBA.ORB.init(applet, props)
    /**
     * Raised to at least 24 when com.ibm.CORBA.BufferSize is given; a non-numeric value keeps
     * 2048.
     */
    protected int bufferSize = 2048;
    /**
     * Zero disables fragmentation; any other configured value is raised to at least 64 and rounded
     * down to a multiple of 8 in parseProperties.
     */
    protected int fragmentSize = CDROutputStream.getDefaultBufferSize();
    /**
     * Starts equal to the default CDR buffer size, so orbParameters creates no large-data pool
     * unless LargeDataBufferSize yields a different size.
     */
    protected int largeDataBufferSize = fragmentSize ;
    /**
     * Capacities passed to the fragment and large-data BufferPool constructors in orbParameters.
     */
    protected int outputBufferListSize = 100;
    protected int outputLargeDataBufferListSize = 20;
    protected boolean useLocateRequest = false;
    /**
     * Server socket queue depth; stays 0 unless ServerSocketQueueDepth is given, in which case it
     * is at least 50.
     */
    protected int queueDepth = 0;
    /**
     * 0 means proxy stubs are off, 1 means on (DynamicStubs=true) and 2 means forced
     * (DynamicStubs=always); useProxyStubs tests for more than 0 and forceProxyStubs for more than
     * 1.
     */
    protected int proxyStubs = 0;
    private boolean alwaysUseOMG4796 = false;
    private boolean allowUserInterrupt = false;
    /**
     * Property names whose values readProperties and traceDebugProperties replace with asterisks
     * in trace output; rebuilt from the comma-separated HidePropertyValues list on every parse.
     */
    protected Vector hiddenProperties = null;
    protected PluginRegistry pluginRegistry;
    protected SubcontractRegistry subcontractRegistry;
    protected InterceptorManager interceptorManager;
    protected ObjectResolver objectResolver = null;
    /**
     * Port used when BootstrapPort is missing, empty or not a number, both in
     * checkCommonPropertyDefaults and getBootstrapPort.
     */
    static final int defaultInitialServicesPort = 2809;
    protected boolean debug = false;
    protected boolean isRunningInApplet = false;
    protected Object shutdownObj = new Object();
    protected InitialReferenceClient initialReferenceClient;

    /**
     * Static table shared by every ORB instance, created only when an instance stores its second
     * TypeCode; savedId and savedCode hold an instance's first entry until then, so a single
     * TypeCode never allocates the table.
     */
    private static Hashtable typeCodeMap = null;
    private String savedId = null;
    private TypeCodeImpl savedCode = null;

    /**
     * Value factories added by register_value_factory, keyed by repository id;
     * lookup_value_factory consults it before asking Utility.getFactory.
     */
    protected Hashtable valueFactoryCache = new Hashtable();

    /**
     * Thread pool settings from the ThreadPool.* properties; defaults are an unbounded maximum, a
     * minimum of 1, an inactivity timeout of -1 and a pool that cannot grow.
     */
    private int tpMaxSize = Integer.MAX_VALUE;
    private int tpMinSize = 1;
    private long tpTimeOut = -1;
    private boolean tpIsGrowable = false;

    /**
     * parseProperties clamps the count to 1..10 and the delay to 0..60000 milliseconds.
     */
    private int requestRetriesCount = 1;
    private int requestRetriesDelay = 0; // time between request retries 

    /**
     * Timeouts in milliseconds, converted from seconds by getTimeoutProperty; all default to 0
     * except fragmentTimeout, which defaults to five minutes.
     */
    private int requestTimeout = 0;
    private int locateRequestTimeout = 0;
    protected int fragmentTimeout = DEFAULT_FRAGMENT_TIMEOUT;
    private int connectTimeout = 0;

    /**
     * True only when enableClientCallbacks is exactly true; it makes internalConnect create
     * references without the server profile and adds the value 4 to the partner extended version.
     */
    private boolean clientCallback = false;
    private boolean noLocalInterceptors = false;
    private boolean cbSupported = true;
    /**
     * Set when checkCommonPropertyDefaults had to fill in LocalHost, which makes
     * getUserSpecifiedLocalHost return null.
     */
    private boolean usingDefaultLocalHost = false;
    private boolean codebaseURLEnabled = false;
    private boolean serverKeepAlive = false;
    private boolean alwaysSendConnectionContexts = false;
    /**
     * Translates values of the old sendCodeSetContext property for SendConnectionContexts: true
     * becomes always and false becomes once; checkForDeprecatedProperty drops any other value.
     */
    private static HashMap sendConnectionContextsMap = null;
    static 
    { 
        sendConnectionContextsMap = new HashMap();
        sendConnectionContextsMap.put("true", "always");
        sendConnectionContextsMap.put("false", "once");
    } 
    /**
     * Connection limits from MaxOpenConnections and MinOpenConnections; parseProperties resets
     * both to these defaults on each parse and keeps the low mark no greater than the high mark.
     */
    private int highWaterMark = DEFAULT_HIGH_WATER_MARK;
    private int lowWaterMark = DEFAULT_LOW_WATER_MARK;

    /**
     * Plugins looked up lazily by their getters; each checked flag stops further registry lookups
     * once the plugin is found or the ORB has moved past ACTIVE.
     */
    private PMIPlugin pmiServer;
    private LSDPlugin lsdPlugin;
    private WLMPlugin fWLMPlugin;
    private J2EEContainerPlugin j2EEPlugin;
    private boolean checkedPMIPlugin = false;
    private boolean checkedLSDPlugin = false;
    private boolean checkedWLMPlugin = false;
    private boolean checkedJ2EEPlugin = false;

    /**
     * Created in orbParameters only when the configured size is positive and differs from the
     * default CDR buffer size; otherwise both stay null and their getters return null.
     */
    private BufferPool bufferPool;
    private BufferPool largeDataBufferPool;
    
    /**
     * GIOP addressing disposition in the range 0..2; out-of-range property values are reset to 0.
     */
    private short addressingDisposition = 0;

    /**
     * Code base servants cached by getCodeBaseServant: one for partners without wchar support and
     * one for partners with it.
     */
    protected ObjectImpl servantOld = null;
    protected ObjectImpl servantNew = null;

    /**
     * Created on the first getDisconnectedDelegate call and reused afterwards.
     */
    private DisconnectedDelegate disconnectedDelegate = null;

    //Partner Version Info
    private boolean isSINOClient = true;
    /**
     * Highest GIOP minor version; also the upper bound parseProperties accepts for MaxGIOPMinor.
     */
    private byte maxGIOPMinor = 2;
    private short extendedVersionId = -1; // calculated on first use, not read from props
    /**
     * Partner version service context, built once by getPartnerServiceCtx and then reused.
     */
    private ServiceContext partnerVersionCtx = null;
    private static final String thisClassName = "com.ibm.rmi.corba.ORB";
    /**
     * JVM-wide marker checked by initializeORBRas so the RAS loggers are created only once.
     */
    private static Boolean ORBRasInitialized = new Boolean(false);

    /**
     * Same Properties object the built-in property manager returns; getBootstrapPort writes a
     * default port back into it.
     */
    protected Properties propList; // Properties to return for getProperties()

    /** List of interceptors */
    protected List interceptorList;
    /** List of plugins */
    protected List pluginList;
    /** Map of property to the property manager responsible for it. */
    protected Map propManagers;
    /** This property manager handles the defaults */
    protected BuiltinPropertyManager orbPropMgr; 

    /**
     * The thread pool, reader pool and transport are set and read under their own Boolean lock
     * objects, each a separate instance created per ORB.
     */
    private ThreadPool fThreadPool = null;
    private Boolean fThreadPoolKey = new Boolean(true);
    
    private ReaderPool fReaderPool = null;
    private Boolean fReaderPoolKey = new Boolean(true); 
    
    private Boolean fTransportKey = new Boolean(true);

    /**
     * The property prefix used for portable interceptors
     */
    private static final String INIT_CLASS = 
        "org.omg.PortableInterceptor.ORBInitializerClass.";

    /**
     * The property prefix used for plugins
     */
    private static final String PLUG_CLASS = "com.ibm.CORBA.ORBPluginClass.";

    /**
     * The maximum permitted value for requestRetriesCount.
     */
    private static final int MAX_RETRY_COUNT = 10;

    /**
     * The maximum permitted value for requestRetriesDelay in milliseconds.
     */
    private static final int MAX_RETRY_DELAY = 60000;

    /**
     * The maximum permitted value for requestTimeout in milliseconds.
     */
    private static final int MAX_REQUEST_TIMEOUT = Integer.MAX_VALUE;

    /**
     * The maximum permitted value for locateRequestTimeout in milliseconds.
     */
    private static final int MAX_LOCATE_REQUEST_TIMEOUT = Integer.MAX_VALUE;
    /**
     * The maximum permitted value for fragmentTimeout in milliseconds.
     */
    private static final int MAX_FRAGMENT_TIMEOUT = 600000;

    /**
     * The default value for fragmentTimeout in milliseconds (5 minutes).
     */
    private static final int DEFAULT_FRAGMENT_TIMEOUT = 300000;

    /**
     * The maximum permitted value for connectTimeout in milliseconds (5 minutes).
     */
    private static final int MAX_CONNECT_TIMEOUT = 300000;

    /**
     * The default value for the highWaterMark property.
     */
    private static final int DEFAULT_HIGH_WATER_MARK = 240;

    /**
     * The default value for the lowWaterMark property.
     */
    private static final int DEFAULT_LOW_WATER_MARK = 100;

    /**
     * The minimum value for the highWaterMark property.
     */
    private static final int MIN_HIGH_WATER_MARK = 0;

    /**
     * The minimum value of the server socket queue depth.
     */
    private static final int MIN_SOCKET_QUEUE_DEPTH = 50;

    /**
     * Built once by getCodeSetComponentInfo from the encodings current at that moment.
     */
    private CodeSetComponentInfo nativeCodeset = null;
    
    // Maximum number of URL indirections followed when resolving an object URL
    private static final int maxObjectURLIterations = 2;


    /**
     * Creates the helpers that must exist before set_parameters runs; the ORB stays NOTREADY, so
     * checkState rejects most calls until orbParameters moves it on.
     */
    protected ORB()
    {
        _dynamicRequests = new Vector();
        _svResponseReceived = new SynchVariable();
        initialReferenceClient = new InitialReferenceClient(this);
        subcontractRegistry =
            new com.ibm.rmi.SubcontractRegistry((com.ibm.CORBA.iiop.ORB) this);
    }

    /**
     * Clears the shared TypeCode cache.
     */

    private static boolean ibmJVMTidyUp()
    {
        // Drops the JVM-wide TypeCode table, after which each instance's next setTypeCode starts
        // again with its single saved slot; any exception is swallowed and true is returned either
        // way.
        try {
            if (null != typeCodeMap) {
                typeCodeMap.clear();
                typeCodeMap = null;
            }
            return true;
        }
        catch (Exception e) {
            return true;
        }
    }

    public PluginRegistry pluginRegistry() {
        return pluginRegistry;
    }

    /**
     * Fails through checkState while NOTREADY, INACTIVE or DESTROYED, so initializeInterceptors
     * works only because orbParameters sets ACTIVE before it runs.
     */
    public com.ibm.CORBA.iiop.InterceptorManager getInterceptorManager() {
        checkState();
        return interceptorManager;
    }
    public DisconnectedDelegate getDisconnectedDelegate() {
        if ( null == disconnectedDelegate )
            disconnectedDelegate = new DisconnectedDelegate();
        return disconnectedDelegate;
    }
    /**
     * Loads prerequisite plugins in three groups with setup between them: default subcontracts are
     * registered after group two, the thread pool and reader pool are taken from the registry
     * before group three loads, and the transport only after it. Each setter throws
     * NullPointerException if the registry has no such element.
     */
    protected void initializePrereqPlugins(List plugClasses) {
        // Prereq plugins are loaded in three groups
        // Step 1
        pluginRegistry.loadPrereqPluginsGroupOne(plugClasses);
        // Step 2
        pluginRegistry.loadPrereqPluginsGroupTwo(plugClasses);
        // After registering the defaults, a bootstrap server is created only when server
        // subcontract 0 is exactly ServerDelegate; a subclass fails the class equality test and
        // gets no bootstrap server.
        getSubcontractRegistry().registerDefaultSubcontracts();
        // A bootstrap server is only created for the default server subcontract
        if (getSubcontractRegistry().getServerSubcontract(0).getClass() ==
            com.ibm.CORBA.iiop.ServerDelegate.class) {
            ((com.ibm.CORBA.iiop.ORB) this).createBootstrapServer(null);
        }
        // Step 3
        setThreadPool((ThreadPool)pluginRegistry.getElement("com.ibm.CORBA.iiop.ThreadPool")); 
        setReaderPool((ReaderPool)pluginRegistry.getElement("com.ibm.CORBA.transport.ReaderPool")); 
        pluginRegistry.loadPrereqPluginsGroupThree(plugClasses);
        // The transport is handed to the transport manager only after group three has loaded.
        setTransport((Transport) pluginRegistry.getElement("com.ibm.CORBA.transport.Transport")); 
    }

    /**
     * Loads the plugin classes named in the list; orbParameters calls it last, after the POA,
     * DynAnyFactory and interceptors are in place.
     */
    protected void initializePlugins(List plugClasses)
    {
        pluginRegistry.loadPlugins(plugClasses);
    }

    protected void initializeInterceptors(List interceptors)
    {
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.entry(4100L, this,
                "initializeInterceptors:494");
        }

        // CodecFactory and PICurrent are registered before any initializer runs so pre_init and
        // post_init can resolve them as initial references.
        CodecFactoryImpl codecFactory = new CodecFactoryImpl(this);
        CurrentImpl piCurrent = new CurrentImpl(this);

        try {
            register_initial_reference("CodecFactory", codecFactory);
            register_initial_reference("PICurrent", piCurrent);
        }
        catch (InvalidName in) {
            ORBRas.orbTrcLogger.exception(4104L, this,
                "initializeInterceptors:506", in);
            // An InvalidName from registration is rethrown as INTERNAL with COMPLETED_NO, which
            // aborts orbParameters before the state reaches INITIALIZED.
            throw new INTERNAL("initializeInterceptors:"+in.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }


        // The base-typed manager from getInterceptorManager is cast to the concrete
        // InterceptorManager, which provides the pre_init, post_init and initComplete steps.
        InterceptorManager im = (InterceptorManager) getInterceptorManager();

        // Run post_init for all interceptors whose pre_init ran
        im.runPostInit(im.runPreInit(interceptors));

        // Call initComplete for all interceptors
        im.initComplete(piCurrent);

        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.exit(4100L, this,
                "initializeInterceptors:527");
        }
    }

    /**
     * This method installs the DynAnyFactoryImpl instance into the
     * resolve_initial_references list
     */
    protected void initializeDynAnyFactory()
    {
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.entry(4100L, this,
                "initializeDynAnyFactory:538");
        }

        // Any failure creating or registering the factory is traced and rethrown as INTERNAL,
        // stopping initialization.
        try{
            register_initial_reference("DynAnyFactory", 
                                  new DynAnyFactoryImpl(this));
        }
        catch(Exception e)
        {
            ORBRas.orbTrcLogger.exception(4104L, this,
                "initializeDynAnyFactory:547", e);
            throw new INTERNAL("initializeDynAnyFactory:"+e.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.exit(4100L, this,
                "initializeDynAnyFactory:556");
        }
    }

    /**
     * This method installs the RootPOA and POACurrent into the
     * resolve_initial_references list
     */
    protected void initializePOA()
    {
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.entry(4100L, this,
                "initializePOA:566");
        }
        try {
            // POACurrent is registered before RootPOA; the root POA is created with this ORB cast
            // to the iiop ORB type, and any failure, including a failed cast, is rethrown as
            // INTERNAL.
            register_initial_reference("POACurrent", new POACurrent());
            register_initial_reference("RootPOA", POAImpl.createRootPOA((com.ibm.rmi.iiop.ORB) this));
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this,
                "initializePOA:577", e);
            throw new INTERNAL("initializePOA:"+e.toString(), 1229125016, CompletionStatus.COMPLETED_NO);
        }
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.exit(4100L, this,
                "initializePOA:586");
        }
    }

    /**
     * Initializes the RAS loggers once per JVM.
     */
    static private void initializeORBRas(String rasPlugin, boolean isRunningInApplet) {
        // Only the first call in the JVM installs loggers; later calls return at once, even when
        // they name a different RAS plugin or applet flag.
        synchronized (ORBRasInitialized) {
            if (ORBRasInitialized.booleanValue()) {
                return;
            }

            // A null or empty plugin name selects DefaultORBRasManager; a plugin class that cannot
            // be loaded or instantiated also falls back to it after the error is printed to
            // standard error.
            boolean useDefault = (rasPlugin == null || rasPlugin.equals(""));
            ORBRasManager rm = null;
            if (!useDefault) {
                try {
                    Class cl = Util.loadClass(rasPlugin,
                                              null, null);
                    rm = (ORBRasManager)cl.newInstance();
                } catch (Exception e) {
                    useDefault = true;
                    System.err.println("Could not start RAS Manager " +
                                       rasPlugin);
                    e.printStackTrace();
                }
            }

            if (useDefault) {
                rm = new DefaultORBRasManager();
            }

            ORBRas.orbTrcLogger.setLogging(false);	// turn off logging before the loggers are replaced

            ORBRas.orbMsgLogger = rm.createOrbMsgLogger("IBM", "JDK", "ORB", "ORBRas");
            ORBRas.orbTrcLogger = rm.createOrbTrcLogger("IBM", "JDK", "ORB", "ORBRas");            
            // The applet flag recorded here comes from whichever ORB initialized RAS first.
            ORBRas.isRunningInApplet = isRunningInApplet;
            
            ORBRasInitialized = Boolean.TRUE;
        }
    }

    /**
     * Maps com.ibm.CORBA.Debug onto the two loggers: null turns both off, trace enables only
     * trace, message enables only messages, and any other value enables both. Once trace logging
     * is on the method returns without changes, so a later ORB cannot turn it off.
     */
    private void setDebug(String debugType) {
        if( ORBRas.isTrcLogging ) {
            return;
        }

        if (debugType == null) {
            ORBRas.orbTrcLogger.setLogging(false);
            ORBRas.orbMsgLogger.setLogging(false);
        } else if (debugType.equals("trace")) {
            ORBRas.orbTrcLogger.setLogging(true);
            ORBRas.orbMsgLogger.setLogging(false);
        } else if (debugType.equals("message") ) {
            ORBRas.orbTrcLogger.setLogging(false);
            ORBRas.orbMsgLogger.setLogging(true);
        } else {
            ORBRas.orbTrcLogger.setLogging(true);
            ORBRas.orbMsgLogger.setLogging(true);
        }
    }

    /**
     * Sends output to filename for the loggers that are active: only trace when trace is on, else
     * only messages when message logging is on, else both.
     */
    private void setDebugFile(String filename) {
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.setLoggingOutput(filename);
        } else if (ORBRas.isMsgLogging) {
            ORBRas.orbMsgLogger.setLoggingOutput(filename);
        } else {
            ORBRas.orbTrcLogger.setLoggingOutput(filename);
            ORBRas.orbMsgLogger.setLoggingOutput(filename);
        }
    }

    private void dprint(String msg) {
        Utility.dprint(this, msg);
    }

    protected int getServerId() {
        return this.serverId;
    }

    /**
     * Asks the PropertyManager that readProperties recorded as owner of key; a null key or one no
     * manager owns gives null.
     */
    protected String getProperty(String key) {
    	if (key != null && propManagers.containsKey(key)) {
    		return ((PropertyManager)propManagers.get(key)).getProperty(key);
    	}
    	return null;
    }

    /**
     * Uses the same owner lookup as getProperty; returns false for a null or unowned key,
     * otherwise whatever the owning manager reports.
     */
    public boolean setProperty(String key, String value) {
        if (key != null && propManagers.containsKey(key)) {
    		return ((PropertyManager)propManagers.get(key)).setProperty(key, value);
    	}
    	return false;
    }

    protected String getBootstrapHost() {
        return this.ORBInitialHost;
    }

    protected String getLocalHost() {
        return this.ORBServerHost;
    }

    public String getUserSpecifiedLocalHost() {
        // null when the local host was filled in by default
        return usingDefaultLocalHost ? null : this.ORBServerHost;
    }

    /**
     * Returns the textual IP address of the local host, used as default for BootstrapHost and
     * LocalHost; a lookup failure is traced and becomes INTERNAL.
     */
    private String getLocalHost2() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L,
                thisClassName, "getLocalHost2:801", e);
            throw new INTERNAL("getLocalHost2:"+e.toString(), 1229124995, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * Reads BootstrapPort from propList on each call. A missing value reaches Integer.parseInt as
     * null, which throws NumberFormatException just like non-numeric text, so both cases fall back
     * to 2809, which is written back with a default source label.
     */
    protected int getBootstrapPort() {
        int bootPort;

        try {
            bootPort = Integer.parseInt(propList.getProperty("com.ibm.CORBA.BootstrapPort"));
        } catch (NumberFormatException e) {
            if (debug) dprint("caught exception while reading bootstrap server port number " + e);
            bootPort = defaultInitialServicesPort;
            // Set bootport property back into propList
            BuiltinPropertyManager.setSourcedProperty(propList, "com.ibm.CORBA.BootstrapPort", String.valueOf(bootPort), "Default (no value specified)");
        }
    	return bootPort;
    }

    /**
     * Returns null when the property is absent or not a valid URL; a malformed value is only
     * traced.
     */
    protected URL getInitialReferencesURL() {
        URL initRefsUrl = null;
        String tempUrl = propList.getProperty("com.ibm.CORBA.InitialReferencesURL");
        if ( tempUrl != null ) {
            try {
                initRefsUrl = new URL(tempUrl);
            } catch ( MalformedURLException e ) {
               ORBRas.orbTrcLogger.exception(4104L, this, "getInitialReferencesURL:849", e);
            }
        }
        return initRefsUrl;
    }

    /**
     * A missing or non-numeric ListenerPort gives 0.
     */
    public synchronized int getListenerPort() {
        int listenerPort = 0;
        String tempPort = propList.getProperty("com.ibm.CORBA.ListenerPort");
        if ( tempPort != null ) {
            try {
                listenerPort = Integer.parseInt(tempPort);
            } catch (NumberFormatException e) {
                if (debug) dprint("caught exception while reading listener port number " + e);
                listenerPort = 0;
            }
        }
        return listenerPort;
    }

/**
 * Throws NullPointerException with a localized message before any pool has been set; otherwise
 * returns the pool under fThreadPoolKey so the read pairs with replacement in setThreadPool.
 */
protected ThreadPool getThreadPool() {
    if ( fThreadPool == null ) {
        NullPointerException e = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullgetThreadPool"));
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(4112L, this, "getThreadPool:898", e.toString());
        }
        throw e;
    }

    // Grab the mutex used to make the set and get atomic
    synchronized (fThreadPoolKey)
    {
        return fThreadPool;
    }
}

/**
 * Rejects null with NullPointerException. Replacing a pool with a different instance calls cleanup
 * on the old one under the lock; setting the same instance again changes nothing.
 */
protected void setThreadPool( ThreadPool threadPool ) {
    if ( threadPool == null ) {
        NullPointerException e = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetThreadPool"));
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(4112L, this, "setThreadPool:921", e.toString());
        }
        throw e;
    }

    // Grab the mutex used to make the set and get atomic
    synchronized (fThreadPoolKey)
    {
        if( ORBRas.isTrcLogging ) {    	
            ORBRas.orbTrcLogger.trace(8208L, this, "setThreadPool:928", "Setting ThreadPool plugin={0}", threadPool);
        }
        
        // If the new pool is not the old pool, then cleanup the old pool
        if ( threadPool != fThreadPool && fThreadPool != null ) fThreadPool.cleanup();
        fThreadPool = threadPool;
    }
}

/**
 * Throws NullPointerException before a reader pool has been set, as getThreadPool does for the
 * thread pool.
 */
public ReaderPool getReaderPool() {    
    if ( fReaderPool == null ) {
        NullPointerException e = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullgetReaderPool"));
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(4112L, this, "getReaderPool:963", e.toString());
        }
        throw e;
    }

    // Grab the mutex used to make the set and get atomic
    synchronized (fReaderPoolKey)
    {
        return fReaderPool;
    }
}

/**
 * Rejects null; unlike setThreadPool, a replaced reader pool is not cleaned up.
 */
protected void setReaderPool( ReaderPool readerPool ) {
    if ( readerPool == null ) {
        NullPointerException e = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetReaderPool"));
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(4112L, this, "setReaderPool:985", e.toString());
        }
        throw e;
    }

    // Grab the mutex used to make the set and get atomic
    synchronized (fReaderPoolKey)
    {
        if( ORBRas.isTrcLogging ) {	
            ORBRas.orbTrcLogger.trace(8208L, this, "setReaderPool:992", "Setting ReaderPool plugin={0}", readerPool);
        }
        
        fReaderPool = readerPool;
    }
}

/**
 * Rejects null, then installs the transport in the transport manager while holding fTransportKey.
 */
protected void setTransport( Transport transport ) {
    if ( transport == null ) {
        NullPointerException e = new NullPointerException(com.ibm.rmi.ras.Utility.getMessage("ORB.NullsetTransport"));
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(4112L, this, "setTransport:1028", e.toString());
        }
        throw e;
    }

    // Grab the mutex used to make the set and get atomic
    synchronized (fTransportKey)
    {
        if( ORBRas.isTrcLogging ) {    	
            ORBRas.orbTrcLogger.trace(8208L, this, "setTransport:1036", "Setting Transport plugin", transport);
           
        }
        
        getTransportManager().setTransport( transport );
    }
}

    /**
     * Looks up the WLM plugin and caches the answer. A null result while the state is ACTIVE,
     * during initialization, is not cached, so a later call can still find a plugin loaded
     * afterwards; once a plugin is found or the state is past ACTIVE the field is returned
     * directly. checkState(true) lets the lookup run after shutdown but not before init or after
     * destroy.
     */
    public WLMPlugin getWLMPlugin() {
        if (this.checkedWLMPlugin) return this.fWLMPlugin;

    	int currentState = checkState(true);

    	if (this.pluginRegistry != null) {
    	    this.fWLMPlugin =
                (WLMPlugin)
                    this.pluginRegistry.getPlugin("com.ibm.CORBA.iiop.WLMPlugin");
        }
    	if (this.fWLMPlugin != null || currentState > ACTIVE) {
    	    this.checkedWLMPlugin = true;
    	}
    	return this.fWLMPlugin;
    }

    protected ObjectResolver getObjectResolver() {
	return this.objectResolver;
    }

    /**
     * Just create the object reference for this servant object. 
     */

    public void register(org.omg.CORBA.Object servant,
                         Profile profile)
    {
        // Creates an object reference for servant with no user key through server subcontract 1
        // and the given profile. An ObjectResolver is required; set_parameters takes it from the
        // ORB.init properties, and without it the call fails with OBJ_ADAPTER, as does any failure
        // of createObjref.
        if( ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.entry(4100L, this, "register:1116", servant.getClass().getName());
        }

	if (this.objectResolver == null) {
            if( ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "register:1122", com.ibm.rmi.ras.Utility.getMessage("ORB.noObjectResolver")); 
            }
	    throw new OBJ_ADAPTER("error registering - " +
						"objectResolver is null", 
						1229126548, 
						CompletionStatus.COMPLETED_NO);
	}

        try {
            getSubcontractRegistry()
                .getServerSubcontract(1)
                    .createObjref(null, servant, profile);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "register:1138", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR" + " (1):" + e.toString(), 1229126539, CompletionStatus.COMPLETED_NO);
	}
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.exit(4100L, this, "register:1148");
        }
    }

    /**
     * Wraps the raw key bytes in a UserKeyImpl and uses the UserKey form.
     */
    public void register(org.omg.CORBA.Object servant,
                         byte[] objectKey,
                         Profile profile)
    {
        this.register(servant, new UserKeyImpl(objectKey), profile);
    }

    /**
     * Same checks as the profile-only form, but passes userKey to createObjref on server
     * subcontract 1.
     */
    public void register(org.omg.CORBA.Object servant,
                         UserKey userKey,
                         Profile profile)
    {
        if ( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.entry(4100L, this,
                "register:1177", servant.getClass().getName());
        }
	if (this.objectResolver == null) {
	    if ( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this, "register:1183", com.ibm.rmi.ras.Utility.getMessage("ORB.noObjectResolver")); 
            }
	    throw new OBJ_ADAPTER("error registering - " +
						"objectResolver is null", 
						1229126549, 
						CompletionStatus.COMPLETED_NO);
	}

        try {
            getSubcontractRegistry()
                .getServerSubcontract(1)
                    .createObjref(userKey, servant, profile);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this 
                    , "register:1200", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR" + 
                " (2) - register() couldn't get Server Subcontract:" + e.toString(),
                1229126540, 
                CompletionStatus.COMPLETED_NO);
	}
        if ( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.exit(4100L, this,
                "register:1210");
        }
    }

    /**
     * Any exception from disconnect, including an OBJ_ADAPTER it raised itself, is traced and
     * rethrown as a new OBJ_ADAPTER with COMPLETED_MAYBE.
     */
    public void unregister(org.omg.CORBA.Object CORBAObject){
        try {
            this.disconnect(CORBAObject);
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L,
                this , "unregister:1228", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR" + 
                " (3) - unregister() - disconnect call:"+ e.toString(),
                1229126541,
                CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * Records the applet and its properties before orbParameters runs, because readProperties
     * picks its source order from isRunningInApplet and reads parameters from initApplet. With a
     * null applet appletHost stays empty, and checkAppletPropertyDefaults then uses that empty
     * string as the bootstrap host.
     */
    protected void set_parameters(Applet app,
                                  Properties props) {
        isRunningInApplet = true;
        initApplet = app;
        initProps = props;

        if (app != null) {
            appletHost = app.getCodeBase().getHost();
            appletCodeBase = app.getCodeBase();
        }

        // Read in the ORB properties and set up the ORB accordingly
        orbParameters(null, app, props);
    }

    /**
     * Stores args and props for readProperties and takes an optional ObjectResolver object
     * directly from props under com.ibm.CORBA.ObjectResolver. After orbParameters, transports are
     * initialized only if a ListenerPort value ended up in propList.
     */
    protected void set_parameters(String[] args, Properties props) {
        isRunningInApplet = false;
        arguments = args;
        initProps = props;

        if (props != null) {
        	objectResolver = (ObjectResolver)props.get("com.ibm.CORBA.ObjectResolver");
        }

        // Read in the ORB properties and set up the ORB accordingly
        orbParameters(args, null, props);

        // Transports are only initialized when a listener port is configured
        if (propList.getProperty("com.ibm.CORBA.ListenerPort") != null) {
            getTransportManager().initTransports();
        }
    }

    /**
     * Builds the ORB in a fixed order. ACTIVE is set first because steps such as
     * getInterceptorManager call checkState, which throws while NOTREADY. Plugin names are
     * extracted before parsing, pools are sized from the parsed values, and prerequisite plugins
     * (thread pool, reader pool, transport) load before initial references, POA, DynAnyFactory and
     * interceptors; the remaining plugins load last, then the state becomes INITIALIZED.
     */
    protected void orbParameters(String[] args, Applet app, Properties props) {
        setState(ACTIVE);

        // Set up the property and plugin handling before parsing properties
        pluginRegistry = new PluginRegistry(this);
        interceptorManager = new InterceptorManager(this);

        interceptorList = new ArrayList();
        pluginList = new ArrayList();
        propManagers = new HashMap();

        orbPropMgr = new BuiltinPropertyManager((com.ibm.CORBA.iiop.ORB) this);
        propList = orbPropMgr.getProperties();

        // Interceptor and plugin names come from the JDK and user orb.properties files, the system
        // properties and props, in that order, keeping the first occurrence of each.
        extractPlugins(interceptorList, pluginList, getSystemPropertyList(), props);

        parseProperties(propList);

        // Example: FragmentSize=4000 stays 4000 after rounding, so if the CDR default differs a
        // pool of 4000-byte buffers holding up to outputBufferListSize entries is created; with
        // fragmentation off or the default size, getBufferPool returns null.
        if (fragmentSize > 0 && fragmentSize != CDROutputStream.getDefaultBufferSize()) {
        	bufferPool = new BufferPool("fragBufferPool", fragmentSize, outputBufferListSize);
        }

        if (largeDataBufferSize > 0 && largeDataBufferSize != CDROutputStream.getDefaultBufferSize()) {
            if( ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4112L, this, "orbParameters:1363", "Creating a pool of " + largeDataBufferSize + "-bytes buffers. The capacity of the pool is " + outputLargeDataBufferListSize);
            }
            largeDataBufferPool = new BufferPool("LargeDataBufferPool", largeDataBufferSize, outputLargeDataBufferListSize);
        }

        initializePrereqPlugins(pluginList);

        // Default initial references are taken from the arguments first and then from props.
        initialReferenceClient.setDefaultRefs(args);
        initialReferenceClient.setDefaultRefsFromProperties(props);

        initializePOA();

        initializeDynAnyFactory();
        initializeInterceptors(interceptorList);

        initializePlugins(pluginList);

        setState(INITIALIZED);
    }

    /**
     * Returns a new array filled from the built-in manager's names, so callers can change it
     * without affecting the manager's own array.
     */
    protected String[] getPropertyNames() {
        String[] tmp = orbPropMgr.getPropertyNames();
        int sz = tmp.length;
        String[] names = new String[sz];
    	System.arraycopy(tmp, 0, names, 0, sz);
        return names;
    }

    /**
     * Here no -ORB option is treated as taking no value, so findPropertiesFromArgs pairs each
     * option with the argument after it; being protected, subclasses can override it.
     */
    protected boolean singleParam(String arg) {
        return false;
    }

    /**
     * Turns -ORB options into properties under both prefixes. Example: -ORBInitialPort 900 yields
     * org.omg.CORBA.ORBInitialPort=900 and com.ibm.CORBA.InitialPort=900 and skips the 900
     * argument. A trailing option without a value, or one followed by null, is ignored. The result
     * goes through findPropertiesFromProperties, so only names in propNames survive, after old
     * names are mapped to current ones.
     */
    protected void findPropertiesFromArgs(Properties props, String[] args, String[] propNames) {

        if (args == null)
            return;
        Properties argProps = new Properties();

        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && args[i].startsWith("-ORB")) {
                if (singleParam(args[i])) {
                    // For an option that takes no value, the option text itself is stored as the
                    // value.
                    argProps.put("org.omg.CORBA."+args[i].substring(1), args[i]);
                    argProps.put("com.ibm.CORBA."+args[i].substring(4), args[i]);
                }
                else if (i + 1 < args.length && args[i+1] != null) {
                    argProps.put("org.omg.CORBA."+args[i].substring(1), args[i+1]);
                    argProps.put("com.ibm.CORBA."+args[i].substring(4), args[i+1]);
                    i = i + 1;
                }
            }
        }
        findPropertiesFromProperties(props, argProps, propNames);
    }

    // Reads properties from the applet parameters and resolves URL valued
    // properties relative to the applet document base.
    protected void findPropertiesFromApplet(Properties props, Applet app, String[] propNames, String[] urlPropNames) {

        if (app == null) {
            return;
        }

        Properties appletProps = new Properties();
        // Each known property name is looked up as an applet parameter; parameters the applet
        // lacks are skipped.
        for (int i = 0; i < propNames.length; i++) {
            String propName = propNames[i];
            String propValue = app.getParameter(propName);

            if(propValue != null){
                appletProps.put(propName, propValue);
            }
        }
        findPropertiesFromProperties(props, appletProps, propNames);

        // Relative URLs in property values are converted using the
        // applet document base URL.
        for(int i = 0; i < urlPropNames.length; i++)
        {
            // URL-valued properties are resolved against the applet document base, so a relative
            // value such as refs.txt becomes the full URL of that file beside the document; a
            // value that cannot form a URL is left unchanged.
            String thisProperty = props.getProperty(urlPropNames[i]);
            if(thisProperty != null)
            {
                try
                {
                    URL aURL = new URL(app.getDocumentBase(), thisProperty);
                    props.put(urlPropNames[i],aURL.toExternalForm());
                } catch(MalformedURLException e)
                {
                }
            }
        }
    }


    /**
     * Reads one system property inside AccessController.doPrivileged, so the permission check uses
     * this class's permissions rather than those of its callers.
     */
    private static String getSystemProperty(final String prop) {
        return (String)AccessController.doPrivileged
            (new PrivilegedAction()
                {
	            public Object run() {
                        return System.getProperty(prop);
                    }
                }
            );
    }

    /**
     * Returns the whole system property set from inside doPrivileged; extractPlugins scans it for
     * interceptor and plugin names.
     */
    private static Properties getSystemPropertyList() {
        return (Properties)AccessController.doPrivileged
            (new PrivilegedAction()
                {
	            public Object run() {
                        return System.getProperties();
                    }
                }
            );
    }

    // Reads the given properties from the property sources in order of precedence.

    protected Properties readProperties(PropertyManager propMgr, String[] propNames, String[] urlPropNames) {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "readProperties:1545", (propMgr == null) ? null : propMgr.getClass().getName());
        SourcedProperties props = new SourcedProperties();

        // See if we have any properties to read
        if (propNames == null || propNames.length == 0) {
            // With no names to read an empty set is returned before propMgr is checked, so a null
            // manager is accepted only in that case.
            return props;
    }

        if (propMgr == null) {
            throw new BAD_PARAM("PropertyManager is null", 1229124129, CompletionStatus.COMPLETED_NO);
        }

    	// Records propMgr as owner of each name so getProperty and setProperty reach it; if a name
    	// already had an owner, that manager's override is called first and ownership then moves
    	// to propMgr.
    	for (int i = 0, limit = propNames.length; i < limit; ++i) {
    		if (propManagers.containsKey(propNames[i])) {
    			((PropertyManager)propManagers.get(propNames[i])).override(propNames[i], propMgr);
    		}
    		propManagers.put(propNames[i], propMgr);
    	}

        // The JDK-wide file under java.home/lib and the per-user file in user.home are the
        // lowest-precedence sources; later sources overwrite their values.
        String PROPS_FILE = System.getProperty("java.home") +
                             File.separator + "lib" + File.separator+
                             Constants.orb_properties;
        String USER_PROPS_FILE = System.getProperty("user.home") +
                                File.separator + Constants.orb_properties;

        // Application order, lowest to highest precedence: JDK file, user file, system properties,
        // ORB.init properties, command-line -ORB arguments. Applets skip system properties and
        // arguments and end with applet parameters. Each setDefaultSource call sets the label that
        // getSource later reports for values put afterwards.
        if (!isRunningInApplet) {
            props.setDefaultSource("File: " + PROPS_FILE);
            findPropertiesFromProperties(props,
                                         getPropertiesFromFile(PROPS_FILE),
                                         propNames);
            props.setDefaultSource("File: " + USER_PROPS_FILE);
            findPropertiesFromProperties(props,
                                         getPropertiesFromFile(USER_PROPS_FILE),
                                         propNames);
            props.setDefaultSource("System properties");
            findORBPropertiesFromSystem(props, propNames);

            // Then command line args
            props.setDefaultSource("ORB.init");
            findPropertiesFromProperties(props, initProps, propNames);
            props.setDefaultSource("Command line args");
            findPropertiesFromArgs(props, arguments, propNames);
        }
        else {
            props.setDefaultSource("File: " + PROPS_FILE);
            findPropertiesFromProperties(props,
                                         getPropertiesFromFile(PROPS_FILE),
                                         propNames);
            props.setDefaultSource("File: " + USER_PROPS_FILE);
            findPropertiesFromProperties(props,
                                         getPropertiesFromFile(USER_PROPS_FILE),
                                         propNames);

            // Then ORB class properties
            props.setDefaultSource("ORB.init");
            findPropertiesFromProperties(props, initProps, propNames);

            // Then applet tags
            props.setDefaultSource("Applet parameter");
            findPropertiesFromApplet(props, initApplet, propNames, urlPropNames);
        }

        props.setDefaultSource(null);
        if (ORBRas.isTrcLogging) {
            // Produce a nice string representation of the props
            StringBuffer sb = new StringBuffer();

            // Trace only: joins every value with its source into one string, replacing values of
            // hidden names with asterisks.
            Iterator iter = props.entrySet().iterator();
            sb.append("{");
            for (int i = 0, top = props.size()-1; i <= top; ++i) {
                Map.Entry entry = (Map.Entry)iter.next();
                String key = (String)entry.getKey();
                if (hiddenProperties != null && hiddenProperties.contains(key)) {
                    sb.append(key + "=" + "************");
                }
                else {
                    sb.append(key + "=" + entry.getValue());
                }
                sb.append(" - Source: " + props.getSource(key));
                if (i < top) sb.append(",\n");
            }
            sb.append("}");
            ORBRas.orbTrcLogger.exit(4100L, this, "readProperties:1623", sb.toString());
        }
        return props;
    }

    /**
     * Loads a properties file inside doPrivileged. A missing or unreadable file yields an empty
     * Properties, so callers never receive null, and the stream is closed even when load fails.
     */
    private Properties getPropertiesFromFile(final String fileName) {

        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.entry(4100L, this, "getPropertiesFromFile:1636", "looking for file: " + fileName);
        return (Properties) AccessController.doPrivileged
        (new PrivilegedAction() {public Object run() {
            Properties props = new Properties();
            try {
                File file = new File(fileName);
    
                if ( !file.exists()) {
                    if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "getPropertiesFromFile:1648", "File: " + file + " not found.");
                    return props;
                }
    
                FileInputStream in = new FileInputStream(file);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "getPropertiesFromFile:1662", "File: " + file + " successfully read.");
                return props;
            } catch (IOException ex) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "getPropertiesFromFile:1668", "File: " + fileName + " could not be read.");
                ORBRas.orbTrcLogger.exception(4104L, this, "getPropertiesFromFile:1671", ex);
                return props;
            }
        }});
    }

    private void findORBPropertiesFromSystem(Properties props, String[] propNames) {
        Properties systemProps = new Properties();

        // Each known name is read with its own System.getProperty call, and the result is filtered
        // through findPropertiesFromProperties like every other source.
        for (int i = 0; i < propNames.length; i++) {
                String value = System.getProperty(propNames[i]);
            if (value != null) {
                systemProps.put(propNames[i], value);
            }
        }
        findPropertiesFromProperties(props, systemProps, propNames);
    }


    /**
     * Copies into props each name in propNames that srcProps holds as a String, defaults included
     * through getProperty. checkForDeprecatedProperties runs first and writes current names into
     * srcProps itself, so a value given under an old name such as org.omg.CORBA.ORBInitialHost is
     * found under its current name. A null srcProps adds nothing.
     */
    protected void findPropertiesFromProperties(Properties props, Properties srcProps, String[] propNames) {
        if( srcProps == null )
            return;

        checkForDeprecatedProperties( srcProps );

        for (int i = 0; i < propNames.length; i++) {
            // First see if we have a match for the property name specified.
            Object value = srcProps.getProperty(propNames[i]);

            if (value != null && value instanceof String)
                props.put(propNames[i], value);
        }
    }

    /**
     * Scans the orb.properties files and the given properties for portable
     * interceptors and plugins. The first occurrence of a name wins.
     */
    protected void extractPlugins(List interceptorNames,
                                  List pluginNames,
                                  Properties systemProps,
                                  Properties props) {
     	// File paths are built from java.home and user.home read through doPrivileged, matching
     	// the files readProperties uses.
     	String PROPS_FILE = getSystemProperty("java.home") +
                            File.separator + "lib" + File.separator+ Constants.orb_properties;
        String USER_PROPS_FILE = getSystemProperty( "user.home") +
                                 File.separator + Constants.orb_properties;

        // Add plugins and interceptors from each set of properties to lists
        extractPlugins(interceptorNames, pluginNames, getPropertiesFromFile(PROPS_FILE));
        extractPlugins(interceptorNames, pluginNames, getPropertiesFromFile(USER_PROPS_FILE));
     	extractPlugins(interceptorNames, pluginNames, systemProps);
     	extractPlugins(interceptorNames, pluginNames, props);

    }

    /**
     * Extracts portable interceptors (INIT_CLASS prefix) and plugins
     * (PLUG_CLASS prefix) from a Properties object.
     *
     * @param interceptorNames - List to put interceptors to
     * @param pluginNames - List to put plugins to
     */
    protected void extractPlugins(List interceptorNames,
                                  List pluginNames,
                                  Properties props) {
        // A null Properties adds nothing to either list.
        if (props == null) {
            return;
        }
        
        Enumeration eFact = props.propertyNames();
        while( eFact.hasMoreElements() ) {
            String name = (String)eFact.nextElement();
            // A name must begin with the prefix and the rest is the class name. Example:
            // org.omg.PortableInterceptor.ORBInitializerClass.a.b.Init adds a.b.Init; an empty
            // rest, or a class already listed, is skipped.
            int indx = name.indexOf(INIT_CLASS);
            if(indx==0) {
                String interceptorName = name.substring(INIT_CLASS.length());
                if (interceptorName.length() > 0) {
                    if (interceptorNames.contains(interceptorName)) {
                        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "extractPlugins:1762", "Interceptor: " + interceptorName + " skipped, already specified ");
                    } else {
                        interceptorNames.add( interceptorName); 
                    }
                }
            }
            else if (name.startsWith(PLUG_CLASS)) {
                String pluginClass = name.substring(PLUG_CLASS.length());
                if (pluginClass.length() > 0) {
                    if (pluginNames.contains(pluginClass)) {
                        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(8208L, this, "extractPlugins:1774", "Plugin: " + pluginClass + " skipped, already specified ");
                    } else {
                        pluginNames.add(pluginClass);
                    }
                }
        }
    }
    }

    /**
     * Form without value translation; the old value is copied as it is.
     */
    protected void checkForDeprecatedProperty(
            Properties props,
            String currentProp, 
            String deprecatedProp) {
        checkForDeprecatedProperty(props, currentProp, deprecatedProp, null);
    }

    /**
     * Copies deprecatedProp into currentProp only when currentProp is missing or empty. With a
     * valueMap the old value is translated first, and an untranslatable value sets nothing.
     * Example: sendCodeSetContext=true with no SendConnectionContexts gives
     * SendConnectionContexts=always, while a value of yes sets nothing. The source label names the
     * old property.
     */
    protected void checkForDeprecatedProperty(
            Properties props,
            String currentProp, 
            String deprecatedProp,
            HashMap valueMap) {
        String methodName = "checkForDeprecatedProperty";

        // Check to see if the new property name has a value
        String currentValue = props.getProperty(currentProp);
        if (currentValue == null || currentValue.equals(""))  {
            // The new property name does not have a value, check the old one
            String deprecatedValue = props.getProperty(deprecatedProp);
            if (deprecatedValue != null) {                
                // The old property has a value, set it to the new one
                if (valueMap != null) {
                    // use a map to give us backwards compatible values for the new property
                    String originalValue = deprecatedValue;
                    deprecatedValue = (String)valueMap.get(deprecatedValue);
                    if (deprecatedValue == null && ORBRas.isTrcLogging) {
                        ORBRas.orbTrcLogger.trace(8208L, this, methodName + ":1810",
                                "Invalid value (" + 
                                originalValue +
                                ") given for deprecated property " + 
                                deprecatedProp + ". The property will not be set.");
                    }
                }

                // The source shows the latest source and the deprecated property name
                if (deprecatedValue != null){
                    BuiltinPropertyManager.setSourcedProperty(props, currentProp, deprecatedValue, BuiltinPropertyManager.getLatestSource(props) + " (" + deprecatedProp + ": Deprecated)");
                }
            }
        }
    }   

    /**
     * Each pair maps an older property name to the current one; whenever the current name has a
     * non-empty value, that value is kept.
     */
    protected void checkForDeprecatedProperties(Properties props) {
        // Check if any properties use the deprecated names.  If so,
        // use the old property if no new property exists.
        this.checkForDeprecatedProperty(props, "com.ibm.CORBA.BootstrapHost",
                "org.omg.CORBA.ORBInitialHost");
        this.checkForDeprecatedProperty(props, "com.ibm.CORBA.BootstrapPort",
                "org.omg.CORBA.ORBInitialPort");
        this.checkForDeprecatedProperty(props, "com.ibm.CORBA.InitialReferencesURL",
                "org.omg.CORBA.ORBInitialServices");
        this.checkForDeprecatedProperty(props, "com.ibm.CORBA.ListenerPort",
                "com.sun.CORBA.ORBServerPort");
        this.checkForDeprecatedProperty(props, "com.ibm.CORBA.LocalHost",
                "com.sun.CORBA.ORBServerHost");
        this.checkForDeprecatedProperty(props, "com.ibm.CORBA.SendConnectionContexts",
                "com.ibm.CORBA.sendCodeSetContext", sendConnectionContextsMap);
    } 

    /**
     * This method sets the properties specific to applets to default values if they have not been set.
     */
    protected void checkAppletPropertyDefaults(Properties props) {
        checkCommonPropertyDefaults(props, appletHost);
    }

    /**
     * This method sets the properties specific to applications to default values if they have 
     * not been set.
     */
    protected void checkApplicationPropertyDefaults(Properties props) {
        checkCommonPropertyDefaults(props, null);
    }

    /**
     * This method sets the properties common to both applets and applications to default 
     * values if they have not been set.
     * @param host The default bootstrap host, or null for the local host.
     */
    private void checkCommonPropertyDefaults(Properties props, String host) {
        // temp remembers the local address so it is looked up at most once. Example: an
        // application with neither BootstrapHost nor LocalHost set does one lookup and uses the
        // address for both; an applet uses appletHost for BootstrapHost and looks up the address
        // only for LocalHost.
        String temp = null;
        String bhost = props.getProperty("com.ibm.CORBA.BootstrapHost"); // This is supposed to be the host for the naming service
        if (bhost == null || bhost.equals("")) { // See if we have a boot host yet
            if (host == null) {
                host = temp = getLocalHost2();
            }
            BuiltinPropertyManager.setSourcedProperty(props, "com.ibm.CORBA.BootstrapHost", host, "Default (no value specified)");
        }

        String bport = props.getProperty("com.ibm.CORBA.BootstrapPort"); // This is supposed to be the port for the naming service
        if (bport == null || bport.equals("")) { // See if we have a boot port yet
            BuiltinPropertyManager.setSourcedProperty(props, "com.ibm.CORBA.BootstrapPort", String.valueOf(defaultInitialServicesPort), "Default (no value specified)");
        }

        String localHost = props.getProperty("com.ibm.CORBA.LocalHost");
        if( localHost == null || localHost.equals("") ) {
            if (temp == null) temp = getLocalHost2();
            // LocalHost is stored with plain setProperty, and usingDefaultLocalHost records that
            // the value was not given by the user.
            props.setProperty("com.ibm.CORBA.LocalHost", temp);
            usingDefaultLocalHost = true;
        }
    }

    /**
     * This method sets the properties to their default values if they have not been set. 
     * Which properties are setup depends on whether we are running in an applet or an application.
     */

    protected void checkPropertyDefaults(Properties props) {
        if (isRunningInApplet) {
            checkAppletPropertyDefaults(props);
        }
        else {
            checkApplicationPropertyDefaults(props);
        }
    }

    /* Parse the properties and set them up for use internally */
    protected void parseProperties(Properties properties) {
        // Properties that are not already sourced are wrapped with an unknown source label so
        // getSource works in the traces below.
        SourcedProperties sourcedProps = toSourcedProperties(properties);

        // Ras Setup since we now have properties to use here
        String debugOutput = sourcedProps.getProperty("com.ibm.CORBA.Debug.Output");
        String rasPlugin = null;
        // When Debug.Output is stderr or stdout the RasManager plugin is ignored and the default
        // manager is used. RAS is set up before any other parsing because every later step traces
        // through these loggers.
        if ( !("stderr".equals(debugOutput) || "stdout".equals(debugOutput))) {
             rasPlugin = sourcedProps.getProperty("com.ibm.CORBA.RasManager");
        }
        initializeORBRas(rasPlugin, isRunningInApplet);
        setDebug(sourcedProps.getProperty("com.ibm.CORBA.Debug"));
        if (debugOutput != null) {
            setDebugFile(debugOutput);
        }

        // The list is rebuilt on each parse and split on commas only, so names keep any
        // surrounding spaces.
        hiddenProperties = new Vector();
        String hide = sourcedProps.getProperty("com.ibm.CORBA.HidePropertyValues");
        if (hide != null) {
            for (StringTokenizer st = new StringTokenizer(hide, ",");
                 st.hasMoreElements();) {
                hiddenProperties.add(st.nextElement());
            }
        }

        Version.logVersions();
        Version.checkVersions();

        // Traces collected by BufferedTrcLogger before the loggers were configured are written out
        // now that trace logging is known.
        traceBufferedTrace();

        if ( ORBRas.isTrcLogging ) {
            // Debugging aid - trace shows the stack above any ORB.init call:
            StackTraceElement[] trace = (new Throwable()).getStackTrace();
            StringBuffer sb = new StringBuffer("ORB.init call stack: ");
            int i = 0,j;

            // Find ORB.init
            for ( ; i < trace.length
                        && trace[i].toString().indexOf("ORB.init") == -1; i++) { }
            j = i;

            for ( ; i < trace.length ; i++) {
                if ( (i > j) ) sb.append(", from ");
                sb.append(trace[i].toString());
            }
            ORBRas.orbTrcLogger.trace(4128L, this,
                "parseProperties:1979", sb.toString());
        }
        traceDebugProperties(sourcedProps);

        String codeBaseURLEnabled = sourcedProps.getProperty(
            "com.ibm.CORBA.CodebaseURLEnabled");
        if (codeBaseURLEnabled != null) {
            // Boolean.valueOf gives true only for the text true in any letter case; anything else
            // gives false.
            this.codebaseURLEnabled = Boolean.valueOf(codeBaseURLEnabled).booleanValue();
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(4112L, this,
                    "parseProperties:1993",
                    "com.ibm.CORBA.CodebaseURLEnabled=" + codeBaseURLEnabled);
            }
        }

        String isSINOClient = sourcedProps.getProperty(
            "com.ibm.CORBA.SINOClient");
        if (isSINOClient != null) {
            // Uses the same Boolean.valueOf rule; without the property the client stays a SINO
            // client.
            this.isSINOClient = Boolean.valueOf(isSINOClient).booleanValue();
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4112L, this,
                "parseProperties:2006",
                "com.ibm.CORBA.SINOClient=" + this.isSINOClient +
                (isSINOClient != null?
                    ", Source: " + sourcedProps.getSource("com.ibm.CORBA.SINOClient") :
                    "(Default value)"));
        }

        String maxGIOPMinor = sourcedProps.getProperty("com.ibm.CORBA.MaxGIOPMinor");
        if (maxGIOPMinor != null) {
            // minor starts at -1 so unparsable text also fails the range check. Accepted values
            // run from 1 up to the current maxGIOPMinor, 2 on a fresh ORB. Example: 1 is used,
            // while 0 or 3 leaves 2.
            byte minor = -1;
            try {
                minor = Byte.parseByte(maxGIOPMinor);
            } catch (NumberFormatException ex) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2021", ex);
            }
            if (minor > this.maxGIOPMinor || minor < 1) {  // out of range supported
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2029", "com.ibm.CORBA.MAXGIOPMinor=" + maxGIOPMinor + ", Source: " +
                        sourcedProps.getSource("com.ibm.CORBA.MaxGIOPMinor") + " out of range, reset to " + this.maxGIOPMinor);
                }
            }
            else {
                this.maxGIOPMinor = minor;
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this,
                        "parseProperties:2038",
                        "com.ibm.CORBA.MAXGIOPMinor=" + this.maxGIOPMinor +
                        ", Source: " + sourcedProps.getSource(
                            "com.ibm.CORBA.MaxGIOPMinor"));
                }
            }
        } else {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2046", "com.ibm.CORBA.MAXGIOPMinor=" + this.maxGIOPMinor +
                        "(Default value)");
            }
        }

        String host = sourcedProps.getProperty("com.ibm.CORBA.BootstrapHost");
        if (host != null) {
            ORBInitialHost = host;
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4112L, this,
                    "parseProperties:2058",
                    "com.ibm.CORBA.BootstrapHost=" + this.ORBInitialHost +
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.BootstrapHost"));
            }
        }

        // Bootstrap port
        String boot = sourcedProps.getProperty("com.ibm.CORBA.BootstrapPort");
        // Non-numeric text is traced and ORBInitialPort keeps its previous value, 0 on a fresh
        // ORB.
        if (boot != null) {
            try {
                ORBInitialPort = Integer.parseInt(boot);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2071", e);
            }
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4112L, this,
                    "parseProperties:2076",
                    "com.ibm.CORBA.BootstrapPort=" + this.ORBInitialPort +
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.BootstrapPort"));
            }
        }

        String localhost = sourcedProps.getProperty("com.ibm.CORBA.LocalHost");
        if (localhost != null) {
            ORBServerHost = localhost;
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(4112L, this,
                    "parseProperties:2088",
                    "com.ibm.CORBA.LocalHost=" + this.ORBServerHost +
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.LocalHost"));
            }
        }

        // Listener port
        String listenerport = sourcedProps.getProperty("com.ibm.CORBA.ListenerPort");
        if (listenerport != null) {
            try {
                ORBServerPort = Integer.parseInt(listenerport);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2100", e);
            }
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(4112L, this,
                    "parseProperties:2106",
                    "com.ibm.CORBA.ListenerPort=" + this.ORBServerPort +
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.ListenerPort"));
            }
        }

        // Set the initial services URL if it is given
        String initialRefsUrl = sourcedProps.getProperty("com.ibm.CORBA.InitialReferencesURL");
        if( initialRefsUrl != null) {
            // The initial references URL is applied only when the ORB is not a SINO client; with
            // the default SINOClient=true it is traced and ignored.
            if ( isSINOClient() ) {
                if( ORBRas.isTrcLogging ) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2117",
                        "com.ibm.CORBA.InitialReferencesURL=" +
                        initialRefsUrl +
                        ", Source: " + sourcedProps.getSource(
                            "com.ibm.CORBA.InitialReferencesURL") +
                        " is not compatible with " +
                        "com.ibm.CORBA.SINOClient=false");
                }
            } else {
                try {
                    // A malformed URL raises MalformedURLException, which is an IOException, so it
                    // is only traced and no services URL is set.
                    URL url = new URL(initialRefsUrl);
                    initialReferenceClient.setServicesURL(url);
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(4112L, this, "parseProperties:2129", "com.ibm.CORBA.InitialReferencesURL=" +
                            url + ", Source: " + sourcedProps.getSource("com.ibm.CORBA.InitialReferencesURL"));
                    }
                }
                catch (IOException e) {
                    ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2135", e);
                }
            }
        }
    
        // Coded char set
        String codeSet = sourcedProps.getProperty("com.ibm.CORBA.ORBCharEncoding");
        if( codeSet != null ) {
            // A mapping result of 0, UCS2 or UTF16 is traced as unrecognized and replaced by UTF8.
            charEncoding = CodeSetMapping.mapFromJavaEncoding(codeSet);
            if( charEncoding == 0x0 ||
                charEncoding == CodeSetMapping.UCS2 ||
                charEncoding == CodeSetMapping.UTF16){
                if( ORBRas.isTrcLogging ) {
                    ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2150", "Unrecognized ORBCharEncoding specified: " + codeSet);
                }
                charEncoding = CodeSetMapping.UTF8;
            }
        }        
    
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2159",
                "ORB Native Codeset (char) = " +
                CodeSetMapping.mapToJavaEncoding(charEncoding) +
                " (" + Integer.toHexString(charEncoding) + ")" +
                (codeSet != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.ORBCharEncoding") :
                    "(Default value)"));

            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2168", "ORB Native Codeset (wchar) = " +
                CodeSetMapping.mapToJavaEncoding(wcharEncoding) + " (" +
                Integer.toHexString(wcharEncoding) + ")"+
                (codeSet != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.ORBCharEncoding") :
                    "(Default value)"));
        }

        String wcharDefault = sourcedProps.getProperty("com.ibm.CORBA.ORBWCharDefault");
        // UCS2 or UTF16, in any letter case, sets both wcharDefault and the wchar encoding; any
        // other value is ignored and wcharDefault stays 0.
        if( wcharDefault != null && (wcharDefault.equalsIgnoreCase("UCS2") || wcharDefault.equalsIgnoreCase("UTF16"))){
            if( wcharDefault.equalsIgnoreCase("UCS2") ){
                this.wcharDefault = CodeSetMapping.UCS2;
            } else {
                this.wcharDefault = CodeSetMapping.UTF16;
            }
            wcharEncoding = this.wcharDefault;
        }
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.trace(4112L, this,
                "parseProperties:2190",
                "com.ibm.CORBA.ORBWCharDefault=0x" +
                Integer.toHexString(this.wcharDefault) +
                (wcharDefault != null ?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.ORBWCharDefault") :
                    "(Default value)"));
        }

        // Client callbacks are only enabled by the value "true"
        String prop = sourcedProps.getProperty("com.ibm.CORBA.enableClientCallbacks");
        if(prop != null && prop.equals("true")){ // make sure it is not null
            this.clientCallback = true;
        } else { // must initialize field to false if we do not want callbacks
            this.clientCallback = false;
        }
        if( prop != null && ORBRas.isTrcLogging ) {
           ORBRas.orbTrcLogger.trace(4112L, this,
               "parseProperties:2207",
               "com.ibm.CORBA.enableClientCallbacks=" + this.clientCallback +
               (prop != null ?
                   ", Source: " + sourcedProps.getSource(
                       "com.ibm.CORBA.enableClientCallbacks") :
                   "(Default value)"));
        }

        // Locate Request 
        prop = sourcedProps.getProperty("com.ibm.CORBA.enableLocateRequest");
        // Only the exact text true enables locate requests; other values leave the current setting
        // as it is rather than clearing it.
        if(prop != null && prop.equals("true")){ // make sure it is not null
            useLocateRequest = true;
        }
        if( prop != null && ORBRas.isTrcLogging ) {
           ORBRas.orbTrcLogger.trace(4112L, this,
               "parseProperties:2221",
               "com.ibm.CORBA.enableLocateRequest=" + useLocateRequest +
               (prop != null ?
                   ", Source: " + sourcedProps.getSource(
                       "com.ibm.CORBA.enableLocateRequest") :
                   "(Default value)"));
        }

        prop = sourcedProps.getProperty("com.ibm.CORBA.NoLocalInterceptors");
        if(prop != null && prop.equals("true")){
            noLocalInterceptors = true;
        }
        if( prop != null && ORBRas.isTrcLogging ) {
           ORBRas.orbTrcLogger.trace(4112L, this,
               "parseProperties:2235",
               "com.ibm.CORBA.NoLocalInterceptors=" + noLocalInterceptors +
               (prop != null ?
                   ", Source: " + sourcedProps.getSource(
                       "com.ibm.CORBA.NoLocalInterceptors") :
                   "(Default value)"));
        }


        

        String buff = sourcedProps.getProperty("com.ibm.CORBA.BufferSize");
        if (buff != null) {
            try {
                bufferSize = Integer.parseInt(buff);

                // Values below 24 are raised to 24; non-numeric text is traced and keeps the
                // previous size.
                if ( bufferSize < 24 ) {
                    bufferSize = 24;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2258", e);
            }
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(4112L, this,
                "parseProperties:2264",
                "com.ibm.CORBA.BufferSize=" + bufferSize +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.BufferSize") :
                    "(Default value)"));
        }

        buff = sourcedProps.getProperty("com.ibm.CORBA.FragmentSize");
        if (buff != null) {
            try {
                fragmentSize =  Integer.parseInt(buff);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2283", e);
            }
        }
        if( ORBRas.isTrcLogging ){
            ORBRas.orbTrcLogger.trace(4112L, this,
                "parseProperties:2289",
                "com.ibm.CORBA.FragmentSize=" + fragmentSize +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.FragmentSize") :
                    "(Default value)"));
        }

        // Example: 100 becomes 96 by rounding down to a multiple of 8, 30 becomes 64, and 0 stays
        // 0; negative values are also raised to 64.
        if ( fragmentSize != 0 ) {  // value of zero turns off fragmentation
            if ( fragmentSize < 64 )
                fragmentSize = 64 ;
            fragmentSize = 8 * (fragmentSize / 8);
        }

        buff = sourcedProps.getProperty("com.ibm.CORBA.MaxBufferPoolSize");
        if (buff != null) {
            try {
                outputBufferListSize = Integer.parseInt(buff);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2314", e);
            }
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4112L, this,
                "parseProperties:2320",
                "com.ibm.CORBA.MaxBufferPoolSize=" + outputBufferListSize +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.MaxBufferPoolSize") :
                    "(Default value)"));
        }

        buff = sourcedProps.getProperty("com.ibm.CORBA.LargeDataBufferSize");
        // The size is rounded down to a multiple of 8 before the lower bound is applied, so the
        // result is never below the default CDR buffer size. Example: 10001 becomes 10000.
        int defaultBufferSize = CDROutputStream.getDefaultBufferSize();
        if (buff != null) {
            try {
                largeDataBufferSize = Integer.parseInt(buff);
                largeDataBufferSize = 8 * (largeDataBufferSize / 8);
                if (largeDataBufferSize < defaultBufferSize) {
                    largeDataBufferSize = defaultBufferSize;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                    "parseProperties:2345", e);
            }
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2351",
                "LargeDataBufferSize set to " + largeDataBufferSize +
                (buff != null?
                     ", Source: " + sourcedProps.getSource(
                         "com.ibm.CORBA.LargeDataBufferSize") :
                     "(Default value)"));
        }

        buff = sourcedProps.getProperty("com.ibm.CORBA.MaxLargeDataBufferPoolSize");
        if (buff != null) {
            try {
                outputLargeDataBufferListSize = Integer.parseInt(buff);
                // Zero or negative capacities fall back to 20.
                if (outputLargeDataBufferListSize <= 0) {
                    outputLargeDataBufferListSize = 20;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                    "parseProperties:2367", e);
            }
        }
        if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2373",
                "MaxLargeDataBufferPoolSize set to " +
                outputLargeDataBufferListSize +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.MaxLargeDataBufferPoolSize") :
                    " (Default value)"));
        }

        // Number of times a request is retried

        buff = sourcedProps.getProperty("com.ibm.CORBA.requestRetriesCount");
        // Clamped to 1..10: for example 0 becomes 1 and 25 becomes 10. Non-numeric text is traced
        // and keeps the previous count.
        if (buff != null) {
            try {
                requestRetriesCount = Integer.parseInt(buff);
                if ( requestRetriesCount < 1 ) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2392",
                            "requestRetriesCount was " + requestRetriesCount +
                            ", Source: " + sourcedProps.getSource(
                                "com.ibm.CORBA.requestRetriesCount") +
                                "; set to 1");
                    }
                    requestRetriesCount = 1;
                }
                if ( requestRetriesCount >  MAX_RETRY_COUNT) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2402","requestRetriesCount was " + requestRetriesCount + ", Source: " + sourcedProps.getSource("com.ibm.CORBA.requestRetriesCount") +
                            "; set to " + MAX_RETRY_COUNT);
                    }
                    requestRetriesCount = MAX_RETRY_COUNT;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2411", e);
            }
        } else {
            if( ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2417",
                    "com.ibm.CORBA.requestRetriesCount=" +
                    requestRetriesCount + " (Default value)");
            }
        }

        // Time delay between retries
        buff = sourcedProps.getProperty("com.ibm.CORBA.requestRetriesDelay");
        // Clamped to 0..60000 milliseconds: for example -5 becomes 0 and 90000 becomes 60000.
        if (buff != null) {
            try {
                requestRetriesDelay = Integer.parseInt(buff);
                if ( requestRetriesDelay < 0 ) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2432",
                            "requestRetriesDelay was " + requestRetriesDelay +
                            ", Source: " + sourcedProps.getSource(
                                "com.ibm.CORBA.requestRetriesDelay") +
                                "; set to 0");
                    }
                    requestRetriesDelay = 0;
                }
                if ( requestRetriesDelay > MAX_RETRY_DELAY) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2442","requestRetriesDelay was " + requestRetriesDelay + ", Source: " + sourcedProps.getSource("com.ibm.CORBA.requestRetriesDelay") +
                            "; set to " + MAX_RETRY_DELAY);
                    }
                    requestRetriesDelay = MAX_RETRY_DELAY;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2451", e);
            }
        } else {
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2457",
                    "com.ibm.CORBA.requestRetriesDelay=" +
                    requestRetriesDelay + " (Default value)");
            }
        }

        // Request and Locate Request Timeouts
        this.requestTimeout = getTimeoutProperty(sourcedProps,
                                                 "com.ibm.CORBA.RequestTimeout",
                                                 MAX_REQUEST_TIMEOUT, 0);
        // All four timeouts are given in seconds. Example: LocateRequestTimeout=30 gives 30000
        // milliseconds.
        this.locateRequestTimeout =
            getTimeoutProperty(sourcedProps, "com.ibm.CORBA.LocateRequestTimeout",
                               MAX_LOCATE_REQUEST_TIMEOUT, 0);
        // Example: FragmentTimeout=700 gives 700000 milliseconds, above the 600000 cap, so 600000
        // is used; without the property five minutes apply.
        this.fragmentTimeout =
            getTimeoutProperty(sourcedProps, "com.ibm.CORBA.FragmentTimeout",
                               MAX_FRAGMENT_TIMEOUT, DEFAULT_FRAGMENT_TIMEOUT);
        this.connectTimeout =
            getTimeoutProperty(sourcedProps, "com.ibm.CORBA.ConnectTimeout",
                               MAX_CONNECT_TIMEOUT, 0);

        // serverId
        buff = sourcedProps.getProperty("com.ibm.CORBA.ServerId");
        // ServerId is read only outside applets; non-numeric text leaves -1.
        if (buff != null && !isRunningInApplet) {
            try {
            serverId = Integer.parseInt(buff);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2494", e);
            }
        }
        if( ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2500",
                "com.ibm.CORBA.ServerId=0x" + Integer.toHexString(serverId) +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.ServerId") :
                    " (Default value)"));
        }


        // Control maximum number of connections:
        this.highWaterMark = DEFAULT_HIGH_WATER_MARK ;
        // Both marks return to their defaults on every parse before the properties are applied.
        this.lowWaterMark = DEFAULT_LOW_WATER_MARK ;

        try {
            buff = sourcedProps.getProperty("com.ibm.CORBA.MaxOpenConnections");
            if ( buff != null && !buff.equals("") ) {
                // A high mark of 0 or more is accepted; negative values keep 240.
                int highMark = Integer.parseInt(buff);
                if ( highMark >= MIN_HIGH_WATER_MARK ) {
                    this.highWaterMark = highMark ;
                }
            }
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2523", e);
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2529",
                "The value of the property com.ibm.CORBA.MaxOpenConnections\" is " +
                buff + " The highWaterMark has been set to " + this.highWaterMark +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.MaxOpenConnections") :
                    " (Default value)"));
        }

        try {
            buff = sourcedProps.getProperty("com.ibm.CORBA.MinOpenConnections");
            if ( buff != null && !buff.equals("") ) {
                // The low mark must be positive, and is then capped at the high mark. Example:
                // Max=50 with Min=100 gives a low mark of 50, and Max=50 alone also gives 50
                // because the default 100 exceeds it.
                int lowMark = Integer.parseInt(buff);
                if ( lowMark > MIN_HIGH_WATER_MARK ) {
                    this.lowWaterMark = lowMark ;
                }
            }
            // If low water mark is bigger than high water mark, set it
            // back to the high mark value
            if ( this.lowWaterMark > this.highWaterMark ) {
                this.lowWaterMark = this.highWaterMark ;
            }
        } catch (NumberFormatException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "parseProperties:2554", e);
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2560",
                "The value of the property \"com.ibm.CORBA.MinOpenConnections\" is "
                + buff + " The lowWaterMark has been set to " + this.lowWaterMark +
                (buff != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.MinOpenConnections") :
                    " (Default value)"));
        }

        // Control the size of the queue we will use on the
        // ServerSocket object:
        String depth = sourcedProps.getProperty("com.ibm.CORBA.ServerSocketQueueDepth");
        if( depth  != null) {
            try {
                // Non-numeric text leaves queueDepth at its previous value, 0 on a fresh ORB,
                // which the minimum then raises to 50.
                queueDepth = Integer.parseInt(depth);
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                    "parseProperties:2581", e);
            }
            // at least a queue of 50
            if (queueDepth < MIN_SOCKET_QUEUE_DEPTH) queueDepth = MIN_SOCKET_QUEUE_DEPTH;
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2588",
                    "ServerSocketQueueDepth is " + depth +
                    ". Value set to " + queueDepth + ", Source: " +
                    sourcedProps.getSource(
                        "com.ibm.CORBA.ServerSocketQueueDepth"));
            }
        }
        else {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2597", "ServerSocketQueueDepth is " + queueDepth + " (Default value)");
            }
        }

        // GIOP addressing disposition; values outside 0..2 are reset to 0
        String disposition = sourcedProps.getProperty("com.ibm.CORBA.GIOPAddressingDisposition");
        if (disposition != null) {
            try {
                addressingDisposition = Short.parseShort(disposition);
                if (addressingDisposition < 0 || addressingDisposition > 2) {
                    addressingDisposition = 0;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                    "parseProperties:2614", e);
            }
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2619",
                    "AddressingDisposition is " + disposition + "." +
                    sourcedProps.getSource(
                        "com.ibm.CORBA.GIOPAddressingDisposition") +
                    " Value set to " + addressingDisposition);
            }
        }
        else {
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2628", "AddressingDisposition is " + addressingDisposition + " (Default value)");
            }
        }

        String runTimeSupported = sourcedProps.getProperty("com.ibm.CORBA.SendingContextRunTimeSupported");
        if (runTimeSupported != null) {
            // Boolean.valueOf makes any text other than true, in any case, turn the sending
            // context runtime off.
            cbSupported = Boolean.valueOf(runTimeSupported).booleanValue();
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2641",
                "com.ibm.CORBA.SendingContextRunTimeSupported=" + cbSupported +
                (runTimeSupported != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.SendingContextRunTimeSupported") :
                    "(Default value)"));
        }

        // Dynamic (proxy) stubs: "true" enables them, "always" forces them.
        buff = sourcedProps.getProperty("com.ibm.CORBA.DynamicStubs");
        if (buff != null) {
            // Only true and always change proxyStubs; other text leaves it at its previous value,
            // 0 by default.
            if (buff.equals("true")) proxyStubs = 1;
            else if (buff.equals("always")) proxyStubs = 2;
            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2658",
                    "Proxy stubs are enabled, value=" + buff +
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.DynamicStubs"));
            }
        } else if (ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2665",
                "Proxy stubs are disabled(Default value)");
        }

        // ThreadPool properties

        // Whether the thread pool may grow; an empty value counts as true.
        prop = sourcedProps.getProperty("com.ibm.CORBA.ThreadPool.IsGrowable");
        if (prop != null) {
            if (prop.equals("true") || prop.equals("")) {
                tpIsGrowable = true;
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2680",
                        "The value of the property com.ibm.CORBA.ThreadPool.IsGrowable is " +
                        tpIsGrowable + "." +
                        ", Source:" + sourcedProps.getSource(
                            "com.ibm.CORBA.ThreadPool.IsGrowable"));
            }
            }
            else if (prop.equals("false")) {
                tpIsGrowable = false;
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2693", "The value of the property com.ibm.CORBA.ThreadPool.IsGrowable is " + tpIsGrowable
                            + "." + ", Source:" + sourcedProps.getSource("com.ibm.CORBA.ThreadPool.IsGrowable"));
                }
            // Any other value sets the property to the default value (false).
            } else {
                tpIsGrowable = false;
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2705",
                    "Invalid value '" + prop + "' specified for " +
                    "com.ibm.CORBA.ThreadPool.IsGrowable. Property " +
                    "has been set to false." + " (Default value)");

            }
        }

        // Maximum size of the ThreadPool. By default, it's set to the maximum
        // value an int can hold. This value can be set to 0 only if the
        // tpIsGrowable property is set to true.
        prop = sourcedProps.getProperty("com.ibm.CORBA.ThreadPool.MaximumSize");
        if (prop != null) {
            try {
                int max = Integer.parseInt(prop);
                // Zero is refused for a pool that cannot grow; IsGrowable is parsed just above, so
                // its value is already known. Example: MaximumSize=0 with IsGrowable=false keeps
                // Integer.MAX_VALUE, while with IsGrowable=true it is accepted.
                if(max == 0 && !tpIsGrowable) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2719",
                        "Property com.ibm.CORBA.ThreadPool.MaximumSize cannot be set to " +
                        prop + "' " + "Source: " +
                        sourcedProps.getSource(
                            "com.ibm.CORBA.ThreadPool.MaximumSize") +
                        " when property "
                        + "com.ibm.CORBA.ThreadPool.IsGrowable is set to false." +
                        " Property has been set to the default value (" + tpMaxSize +
                        ").");
            }
                // Negative values keep the default.
                else if (max < 0) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2731", "Invalid value '" + prop +
                        "' " + "Source: " + sourcedProps.getSource(
                            "com.ibm.CORBA.ThreadPool.MaximumSize") +
                        " specified for " + "com.ibm.CORBA.ThreadPool.MaximumSize. Property " +
                        "has been set to the default value (" + tpMaxSize + ").");
            }
                else {
                    tpMaxSize = max;
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2745",
                            "The value of the property com.ibm.CORBA.ThreadPool.MaximumSize is " +
                            prop + "." + " Source: " + sourcedProps.getSource(
                                "com.ibm.CORBA.ThreadPool.MaximumSize"));
                }
            }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                    "parseProperties:2756", e);
            }
        } else {
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2589",
                    "The value of the property com.ibm.CORBA.ThreadPool.MaximumSize is " +
                    tpMaxSize + " (Default value)");
            }
        }

        // Minimum size of the ThreadPool. The default is 1.
        prop = sourcedProps.getProperty("com.ibm.CORBA.ThreadPool.MinimumSize");
        if (prop != null) {
            try {
                // The minimum is compared with the already parsed maximum. Example: MaximumSize=10
                // and MinimumSize=20 give a minimum of 10.
                int min = Integer.parseInt(prop);
                // A minimum larger than the maximum is reduced to the maximum;
                // negative values keep the default.
                if (min > tpMaxSize) {
                    tpMinSize = tpMaxSize;
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2776",
                        "Value of property com.ibm.CORBA.MinimumSize " +
                        "cannot be " + "'" + prop + "' " + "Source: " +
                        sourcedProps.getSource(
                            "com.ibm.CORBA.ThreadPool.MinimumSize") +
                        " as this is larger than property " +
                        "com.ibm.CORBA.MaximumSize. " + "Property has been set to " +
                        "MaximumSize (" + tpMaxSize + ").");
                }
                else if (min < 0) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2788",
                        "Invalid value '" + prop + "' " + "Source: " +
                        sourcedProps.getSource(
                            "com.ibm.CORBA.ThreadPool.MinimumSize") +
                        " specified for " + "com.ibm.CORBA.ThreadPool.MinimumSize. Property " +
                        "has been set to the default value (" + tpMinSize + ").");
                }
                else {
                    tpMinSize = min;
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2801",
                            "The value of the property com.ibm.CORBA.ThreadPool.MinimumSize is " +
                            prop + "', " + "Source: " + sourcedProps.getSource(
                                "com.ibm.CORBA.ThreadPool.MinimumSize"));
                }
            }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this,
                    "parseProperties:2811", e);
            }
        } else {
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2630",
                    "The value of the property com.ibm.CORBA.ThreadPool.MinimumSize is " +
                    tpMinSize + " (Default value)");
            }
        }

        // Inactivity timeout of the ThreadPool; values below -1 keep the default.
        prop = sourcedProps.getProperty("com.ibm.CORBA.ThreadPool.InactivityTimeout");
        if (prop != null) {
            try {
                long timeout = Long.parseLong(prop);
                if (timeout < -1) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2831",
                        "Invalid value '" + prop + "'" + " Source:" +
                        sourcedProps.getSource(
                            "com.ibm.CORBA.ThreadPool.InactivityTimeout") +
                        " specified for " + "com.ibm.CORBA.ThreadPool.InactivityTimout." +
                        " Property has been set to the default value (" + tpTimeOut +
                        ").");
            }
                else {
                    tpTimeOut = timeout;
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this,
                            "parseProperties:2844",
                            "The value of the property " +
                            "com.ibm.CORBA.ThreadPool.InactivityTimeout is " + prop +
                            "." +" Source:" + sourcedProps.getSource(
                                "com.ibm.CORBA.ThreadPool.InactivityTimeout"));
                }
             }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.exception(4104L, this , "parseProperties:2855", e);
            }
        } else {
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2630",
                    "The value of the property " +
                    "com.ibm.CORBA.ThreadPool.InactivityTimeout is " + tpTimeOut +
                    " (Default value)");
            }
        }

        String sendContextsProp = sourcedProps.getProperty("com.ibm.CORBA.SendConnectionContexts");
        if( sendContextsProp != null) {
            // Only always and once are accepted; other text is traced and treated as once. A value
            // from the old sendCodeSetContext property has already been translated to one of these
            // words by checkForDeprecatedProperty.
            if(sendContextsProp.equals("always")){
                alwaysSendConnectionContexts = true;
            }else if( sendContextsProp.equals("once")){
                alwaysSendConnectionContexts = false;
            } else {
                // invalid value specified
                if( ORBRas.isTrcLogging ) {
                    ORBRas.orbTrcLogger.trace(8208L, this,
                        "parseProperties:2878",
                        "Invalid value (" + sendContextsProp + ") Source:" +
                        sourcedProps.getSource(
                            "com.ibm.CORBA.SendConnectionContexts") +
                        " given for com.ibm.CORBA.SendConnectionContexts property. " +
                        "Default value will be used.");
            }

                // Fall back to the default value
                sendContextsProp = "once"; 
                alwaysSendConnectionContexts = false;
           }
             if( ORBRas.isTrcLogging ){
                 ORBRas.orbTrcLogger.trace(8208L, this,
                     "parseProperties:2889",
                     "com.ibm.CORBA.SendConnectionContexts=" + sendContextsProp +
                     ", Source:" + sourcedProps.getSource(
                         "com.ibm.CORBA.SendConnectionContexts"));
             }
        } else {
         // nothing in props use default
            if( ORBRas.isTrcLogging ){
                ORBRas.orbTrcLogger.trace(8208L, this,
                    "parseProperties:2630",
                    "The value of the property " +
                    "com.ibm.CORBA.ThreadPool.SendConnectionContexts is: " +
                    "once (Default value)");
            }

        }


        String omg4796 = sourcedProps.getProperty("com.ibm.CORBA.AlwaysUseOMG4796");
        if (omg4796 != null) {
            // Each of these switches turns on only for the exact text true and is never turned off
            // by a parse.
            if (omg4796.equals("true")) {
                alwaysUseOMG4796 = true;
            }
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2912",
                "com.ibm.CORBA.AlwaysUseOMG4796 has been set to " +
                String.valueOf(alwaysUseOMG4796) +
                (omg4796 != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.AlwaysUseOMG4796") :
                    "(Default value)"));
        }

        String userInterrupt = sourcedProps.getProperty("com.ibm.CORBA.AllowUserInterrupt");
        if (userInterrupt != null) {
            if (userInterrupt.equals("true")) {
                allowUserInterrupt = true;
            }
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this,
                "parseProperties:2930",
                "com.ibm.CORBA.AllowUserInterrupt has been set to " +
                String.valueOf(allowUserInterrupt) +
                (userInterrupt != null?
                    ", Source: " + sourcedProps.getSource(
                        "com.ibm.CORBA.AllowUserInterrupt") :
                    "(Default value)"));
        }
        String keepAlive = sourcedProps.getProperty("com.ibm.CORBA.EnableServerKeepAlive");
        if (keepAlive != null) {
            if (keepAlive.equals("true")) {
                serverKeepAlive = true;
            }
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, this, "parseProperties:2946",
                    "The value of the property com.ibm.CORBA.EnableServerKeepAlive is " +
                    serverKeepAlive +
                    (keepAlive != null? ", Source: " + sourcedProps.getSource("com.ibm.CORBA.EnableServerKeepAlive") : "(Default value)"));
        }
    }

    /**
     * Writes the traces buffered by BufferedTrcLogger to the ORB trace logger.
     */
    private synchronized static void traceBufferedTrace() {
        // Static and synchronized on the class, so ORBs parsing at the same time write the
        // buffered traces one at a time; nothing happens when trace logging is off.
        if (!ORBRas.isTrcLogging){
            return;
        }
        ORBRas.orbTrcLogger.entry(4100L, thisClassName,
            "traceBufferedTrace:2969");
        BufferedTrcLogger.instance().traceTo(ORBRas.orbTrcLogger);
        ORBRas.orbTrcLogger.exit(4100L, thisClassName,
            "traceBufferedTrace:2974");
    }

    /**
     * Trace details of active debug related properties.
     */

    private void traceDebugProperties(SourcedProperties sprops) {

        String methodName = "traceDebugProperties";

        // The active mode is reported as message or trace when set to one of those, and as enabled
        // for any other value or none.
        String debugProp = sprops.getProperty("com.ibm.CORBA.Debug");
        if (debugProp == null
            || (!debugProp.equals("message") && !debugProp.equals("trace"))) {
            debugProp = "enabled";
        }

        String debugReal = sprops.getProperty("com.ibm.CORBA.Debug");
        String debugRealSource = sprops.getSource("com.ibm.CORBA.Debug");
        if (ORBRas.isTrcLogging) {
            if (debugReal != null) {
                ORBRas.orbTrcLogger.trace(4112L, this, methodName + ":3002",
                    "com.ibm.CORBA.Debug: " +
                     "Active value='" + debugProp + "'" +
                     (debugRealSource == null ? "" : ", Source: " + debugRealSource));
            } else {
                ORBRas.orbTrcLogger.trace(8208L, this, methodName + ":3011",
                    "com.ibm.CORBA.Debug: " +
                     "Active value='" + debugProp + "'" + " (" + "default value" + ")");
            }
        }

        // debug output v. console
        String debugOutputProp = sprops.getProperty("com.ibm.CORBA.Debug.Output");
        String debugOutputPropSource = sprops.getSource("com.ibm.CORBA.Debug.Output");
        if ((debugOutputProp != null) && ORBRas.isTrcLogging) {
            ORBRas.orbTrcLogger.trace(4112L, this, methodName + ":3024",
                "com.ibm.CORBA.Debug.Output: Active value='" + debugOutputProp + "'" +
                 (debugOutputPropSource == null ? "" :
                     ", Source: " + debugOutputPropSource));
        }

        // Hide property values
        String hidePropertyProp = sprops.getProperty("com.ibm.CORBA.HidePropertyValues");
        String hidePropertySource = sprops.getSource("com.ibm.CORBA.HidePropertyValues");
        if (ORBRas.isTrcLogging) {
            // The HidePropertyValues value itself is masked when the list names its own property.
            if ((hiddenProperties != null) && (hiddenProperties.contains("com.ibm.CORBA.HidePropertyValues")))
                hidePropertyProp = "******";
            ORBRas.orbTrcLogger.trace(8208L, this, methodName + ":3049",
                "com.ibm.CORBA.HidePropertyValues Active value='" + hidePropertyProp + "'" +
                 (hidePropertySource == null ? "" : ", Source: " + hidePropertySource));
        }
    }

    /**
     * Wrap given properties in SourcedProperties. This is a no-op if given
     * properties are already an instance of SourcedProperties.
     */
    private SourcedProperties toSourcedProperties(Properties props) {
        return (props instanceof SourcedProperties)
                 ? (SourcedProperties)props
                 : new SourcedProperties(props, "[unknown]");
    }

    /**
     * Get a timeout property given in seconds, as milliseconds.
     * @param sprops SourcedProperties to search
     * @param name Name of Property to find
     * @param maxVal Maximum accepted value in milliseconds
     * @param defaultVal Value used when the property is missing, invalid or negative
     * @return milliseconds from property or defaultVal
     */ 
    private static int getTimeoutProperty(SourcedProperties sprops,
        String name, int maxVal, int defaultVal ) {
        // Missing or empty text gives defaultVal. Parsed seconds are multiplied by 1000, negative
        // results go back to defaultVal and results above maxVal are capped at it; non-numeric
        // text keeps defaultVal and is traced.
        String prop = sprops.getProperty(name);
        int timeout = defaultVal;
        if ( prop != null && prop.length() > 0 ) {
            try {
                timeout = 1000 * Integer.parseInt(prop);
                if ( timeout < 0 ) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L,thisClassName,
                            "getTimeoutProperty:3097",
                            name + " was " + prop + "ms" +
                            ", Source: " + sprops.getSource(name) +
                            "; set to " + defaultVal + "ms");
        }
                    timeout = defaultVal;
                }
                if ( timeout > maxVal ) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, thisClassName,
                            "getTimeoutProperty:3107",
                            name + " was " + prop + "ms" +
                            ", Source: " + sprops.getSource(name) +
                            "; set to " + maxVal + "ms");
                    }
                    timeout = maxVal;
                }
            } catch (NumberFormatException e) {
                ORBRas.orbTrcLogger.trace(4104L, thisClassName,
                    "getTimeoutProperty:3116",
                    name + "=" + prop + ":" + e.toString());
            }         
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.trace(8208L, thisClassName,
                "getTimeoutProperty:3124",
                name + "=" + timeout + "ms" +
                (prop != null ? "." : " (Default value)"));
        }
        return timeout;
    }

    protected String getORBInitialHost() {
        return this.ORBInitialHost;
    }

    protected int getORBInitialPort() {
        return this.ORBInitialPort;
    }

    public int getCharEncoding() {
        return charEncoding;
    }

    public int getWCharEncoding() {
    	return wcharEncoding;
    }

    public int getWCharDefault() {
        return wcharDefault;
    }

    public String getORBServerHost() {
        return this.ORBServerHost;
    }

    protected int getBufferSize() {
        return this.bufferSize;
    }

    public boolean getClientCallback() {
        return clientCallback;
    }

    protected int getFragmentSize() {
        return fragmentSize;
    }

    public BufferPool getBufferPool() {
        return bufferPool;
    }

    public BufferPool getLargeDataBufferPool() {
        return largeDataBufferPool;
    }

    public int getLargeDataBufferSize() {
        return largeDataBufferSize;
    }

    protected int getSocketQueueDepth() { return queueDepth; }

    public boolean useProxyStubs() {
        if (proxyStubs > 0) return true;
        return false;
    }

    public boolean forceProxyStubs() {
        if (proxyStubs > 1) return true;
        return false;
    }

    protected boolean getAlwaysUseOMG4796() {
        return alwaysUseOMG4796;
    }
    
    protected boolean getAllowUserInterrupt() {
        return allowUserInterrupt;
    }

    protected String getAppletHost() {
        return this.appletHost;
    }

    protected URL getAppletCodeBase() {
        return this.appletCodeBase;
    }

    public OutputStream create_output_stream() {
        checkState();
        return newOutputStream();
    }

    /**
     * Packs the ORB's own major and minor version into one int with PartnerVersionUtil.pack.
     */
    public int getPartnerVersion() {
        return PartnerVersionUtil.pack(PartnerVersionUtil.getORB_MAJOR(),
                                       PartnerVersionUtil.getORB_MINOR());
    }

    /**
     * Computed once, with -1 marking not yet computed: the value 1 is added when request contexts
     * are cached and 4 when client callbacks are on. Example: cached contexts with callbacks give
     * 5. A call before parseProperties would record clientCallback's default false for good.
     */
    public short getPartnerExtended() {
        if ( this.extendedVersionId == -1 ) {
            this.extendedVersionId = 0;
            if ( requestContextsAreCached() ) {
                this.extendedVersionId |= 1;
              }
              if ( clientCallback ) {
                this.extendedVersionId |= 4;
            }
        }
        return this.extendedVersionId;
    }

    /**
     * Request contexts are not cached when running under CICS.
     */
    protected boolean requestContextsAreCached() {
        // Tests the runtime class name, so any subclass whose package starts with that prefix
        // reports false.
        if (this.getClass().getName().startsWith("com.ibm.cics")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Built once and cached: the stream writes the endian marker, the extended version as a ushort
     * and the packed version as a ulong, the bytes become the context data, and the buffer is
     * released after toByteArray.
     */
    protected ServiceContext getPartnerServiceCtx() {
        if (this.partnerVersionCtx == null) {
            com.ibm.CORBA.iiop.CDROutputStream out = newOutputStream();
            out.putEndian();
            out.write_ushort(this.getPartnerExtended());
            out.write_ulong(this.getPartnerVersion());
            this.partnerVersionCtx = new com.ibm.rmi.ServiceContext(1229081874, out.toByteArray());
            out.releaseBuffer();
        }
        return this.partnerVersionCtx;
    }

    /**
     * Built from the encodings in effect at the first call; later changes to charEncoding or
     * wcharEncoding are not reflected.
     */
    protected CodeSetComponentInfo getCodeSetComponentInfo() {
        if ( nativeCodeset == null ) {
            nativeCodeset =
                new com.ibm.rmi.CodeSetComponentInfo(getCharEncoding(), getWCharEncoding());
        }
        return nativeCodeset;
    }

    protected String[] getArguments() {
        return this.arguments;
    }

    public Current get_current() {
        throw new NO_IMPLEMENT("get_current() not implemented",
                1229125922,
                CompletionStatus.COMPLETED_NO);
    }


    // Retries for requests that fail on initial connection

    public int getRequestRetriesCount() {
        return requestRetriesCount;
    }

    public int getRequestRetriesDelay() {
        return requestRetriesDelay;
    }

    // Request and Locate Request Timeout

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getLocateRequestTimeout() {
        return locateRequestTimeout;
    }

    public int getFragmentTimeout() {
        return fragmentTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean getLocateRequest() {
        return useLocateRequest;
    }

    public boolean noLocalInterceptors() {
        return this.noLocalInterceptors;
    }

    public boolean getCbSupported() {
        return cbSupported;
    }

    public boolean getCodebaseURLEnabled() {
        return codebaseURLEnabled;
    }

    public boolean alwaysSendConnectionContexts(){
        return alwaysSendConnectionContexts;
    }

    public int getHighWaterMark() {
        return this.highWaterMark;
    }

    public int getLowWaterMark() {
        return this.lowWaterMark;
    }

    /**
     * Returns the disposition from parseProperties or the last setAddressingDisposition call.
     */
    public short getAddressingDisposition() {
        return addressingDisposition;
    }

    /**
     * Stores the value as given, without the 0..2 check that parseProperties applies.
     */
    public void setAddressingDisposition(short disp) {
        addressingDisposition = disp;
    }

    public boolean isSINOClient() {
        return this.isSINOClient; 
    }

    public byte getMaxGIOPMinor() {
            return this.maxGIOPMinor;
    }

    public int getThreadPoolMaxSize() {
        return tpMaxSize;
    }

    public int getThreadPoolMinSize() {
        return tpMinSize;
    }

    public long getThreadPoolTimeOut() {
        return tpTimeOut;
    }

    public boolean getThreadPoolIsGrowable() {
        return tpIsGrowable;
    }

    /**
     * When tracing, logs the value with the calling stack, found by skipping frames until one
     * mentions ORB.getServerKeepAlive.
     */
    public boolean getServerKeepAlive() {
        if( ORBRas.isTrcLogging ) {
            // Debugging aid - trace shows the stack above the call:
            String methodName = "getServerKeepAlive";
            StackTraceElement[] trace = (new Throwable()).getStackTrace();
            StringBuffer sb = new StringBuffer("ORB.getServerKeepAlive call stack: ");
            int i = 0,j;

            // Find ORB.getServerKeepAlive
            for ( ; i < trace.length
                        && trace[i].toString().indexOf("ORB.getServerKeepAlive") == -1; i++) { }
            j = i;

            for ( ; i < trace.length ; i++) {
                if ( (i > j) ) sb.append(", from ");
                sb.append(trace[i].toString());
            }
            ORBRas.orbTrcLogger.trace(4128L, this, methodName + ":3514", "returns="
                    + serverKeepAlive + " : " + sb.toString());
        }
        return serverKeepAlive;
    }

    /**
     * Each of these factory methods checks state first, so they fail before initialization and
     * after shutdown or destroy.
     */
    public NVList create_list(int len) {
        checkState();
        return new NVListImpl(this, len);
    }
    public NVList create_operation_list(org.omg.CORBA.Object obj)
    {
        throw new NO_IMPLEMENT("create_operation_list() not implemented",
                1229125924,
                CompletionStatus.COMPLETED_NO);
    }

    public NamedValue create_named_value(String s, Any any, int flags) {
        checkState();
        return new NamedValueImpl(this, s, any, flags);
    }

    public ExceptionList create_exception_list() {
        checkState();
        return new ExceptionListImpl();
    }

    public ContextList create_context_list() {
        checkState();
        return new ContextListImpl(this);
    }

    public Context get_default_context() {
        throw new NO_IMPLEMENT("get_default_context() not implemented",
                1229125926,
                CompletionStatus.COMPLETED_NO);
    }

    public Environment create_environment() {
        checkState();
        return new EnvironmentImpl();
    }

    /**
     * Sends each request one-way in array order, without waiting for any reply.
     */
    public void send_multiple_requests_oneway(Request[] req) {
        checkState();
        for(int i=0; i<req.length; i++)
            req[i].send_oneway();
    }

    /**
      * Records the requests in _dynamicRequests and starts one thread per
      * request to invoke it. notifyResponse is called when a response for a
      * deferred dynamic invocation has been received.
      */
    public void send_multiple_requests_deferred(Request[] req) {
        checkState();

        // Every request is recorded before any thread starts, so one that finishes quickly is
        // already visible to poll_next_response and get_next_response.
        for(int i=0; i<req.length; i++) {
            _dynamicRequests.addElement(req[i]);
        }

        for(int i=0; i<req.length; i++) {
            // Each request gets its own new thread running an AsynchInvoke for it.
            AsynchInvoke ih =
                new AsynchInvoke(this, (RequestImpl)req[i],true);
            new Thread(ih).start();
        }
    }

    /**
     * Reports whether any recorded request already has a response, without removing it or
     * completing it.
     */
    public boolean poll_next_response() {
        checkState();
        for(Enumeration e = _dynamicRequests.elements(); e.hasMoreElements();) {
            Request r = (Request) e.nextElement();
            if( r.poll_response() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loops until a response is ready. Recorded requests are scanned under the vector's lock, and
     * the first with a response is completed with get_response, removed and returned. Otherwise
     * the thread waits until notifyResponse sets the flag, clears it and scans again. Interrupts
     * are ignored, and with no recorded requests it waits for the next notification.
     */
    public Request get_next_response()
        throws WrongTransaction {

        checkState();
        while( true ) {
            /* First traverse vector to find request that is complete. */
            synchronized(_dynamicRequests){
                for(Enumeration e = _dynamicRequests.elements(); e.hasMoreElements();) {
                    Request r = (Request) e.nextElement();
                    if( r.poll_response() ) {
                        r.get_response();
                        _dynamicRequests.removeElement(r);
                        return r;
                    }
                }
            }
            /* No completed response was found, so wait. */
            synchronized(_svResponseReceived){
                    while(!_svResponseReceived.value()){
                    try{
                        _svResponseReceived.wait();
                    } catch( InterruptedException e){
                    }
                }
                _svResponseReceived.reset();
            }
        }
    }
    /**
     * The flag is set before notify, so a waiter that tests value() after the signal still sees
     * it; only one waiting thread is woken.
     */
    synchronized void notifyResponse(){
        synchronized(_svResponseReceived){
            _svResponseReceived.set();
            _svResponseReceived.notify();
        }
    }

    /**
     * Produces the IOR from the object's client subcontract, connecting the object first when
     * needed. A DynamicStub is unwrapped to its stub. A missing delegate (BAD_OPERATION) or a
     * DisconnectedDelegate counts as not connected: ordinary objects go through connect and
     * RMI-IIOP stubs through Stub.connect, whose RemoteException is only traced. The delegate is
     * then read again and marshalled.
     */
    public IOR objectToIOR(org.omg.CORBA.Object obj) {
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.entry(4100L, this, "objectToIOR:3738", (obj == null) ? null : obj.getClass().getName());
        }

        if (obj == null) {
            throw new BAD_PARAM("Cannot create IOR for null object reference", 1229124117, CompletionStatus.COMPLETED_NO);
        }

        com.ibm.CORBA.iiop.ClientSubcontract clientsc = null;
        ObjectImpl impl;
        if (obj instanceof DynamicStub) {
            impl = ((DynamicStub) obj).getStub();
        } else {
            impl = (ObjectImpl) obj;
        }
        try {
            Delegate delegate = impl._get_delegate();
            if (!(delegate instanceof DisconnectedDelegate)) {
                clientsc = (com.ibm.CORBA.iiop.ClientSubcontract) delegate;
            }
        } catch (BAD_OPERATION e) {
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.trace(8208L, this, "objectToIOR:3766", e.toString());
            }
        }

        // Not yet connected: connect the object to this ORB
        if (clientsc == null) {
            if (!(impl instanceof Stub)) {
                connect(obj);
            } else {
                try {
                    ((Stub) impl).connect(this);
                } catch (RemoteException e) {
                    if( ORBRas.isTrcLogging ) {
                        ORBRas.orbTrcLogger.trace(8208L, this, "objectToIOR:3781", e.toString());
                    }
                }
            }
            clientsc = (com.ibm.CORBA.iiop.ClientSubcontract) impl._get_delegate();
        }

        IOR ior = clientsc.marshal();
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.exit(4100L, this, "objectToIOR:3795");
        }
        return ior;
    }

    /**
     * Rejects a null IOR; otherwise wraps it in an IorURL and resolves it against this ORB.
     */
    public org.omg.CORBA.Object IORToObject(IOR ior) {
        if (ior == null) {
            throw new BAD_PARAM("Cannot create object from null IOR", 1229124139, CompletionStatus.COMPLETED_NO);
        }
        return new IorURL(ior, this).resolve((com.ibm.CORBA.iiop.ORB) this);
    }

    /**
     * Local objects cannot be stringified and raise MARSHAL; a null reference gives the
     * stringified null IOR.
     */
    public String object_to_string(org.omg.CORBA.Object obj) {
        checkState();
        if (obj != null && obj instanceof LocalObject) {
            throw new MARSHAL("LocalObjects cannot be externalized with object_to_string", 1330446340, CompletionStatus.COMPLETED_NO);
        }
        if (obj == null) {
            return com.ibm.rmi.IOR.NULL.stringify(this);
        }
        return objectToIOR(obj).stringify();
    }

    public org.omg.CORBA.Object string_to_object(String object_ref)
    {
        // Parses the text into an ObjectURL with createObjectURL and resolves it through
        // objectURLToObject.
        checkState();
        return objectURLToObject(createObjectURL(object_ref));
    }

    public static ObjectURL createObjectURL(String string) {
        return createObjectURL(string, 0);
    }

    /**
     * Classifies the trimmed text: corbaloc: and corbaname: match in any letter case, IOR: only in
     * upper case, and anything else must be a URL whose first line is parsed again with the count
     * raised by one. Example: a URL whose first line is another URL whose first line is an IOR
     * resolves at count 2; a third URL is still read, but its line arrives with count 3 and is
     * rejected. An empty resource gives a null line and then String is null.
     */
    private static ObjectURL createObjectURL(String string, int iterationCount) {
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4100L, thisClassName, "createObjectURL:3864", string, Integer.toString(iterationCount));
        if (iterationCount > maxObjectURLIterations) {
                    throw new BAD_PARAM("Too many ObjectURL indirections",
                             1330446343,
                             CompletionStatus.COMPLETED_NO);
            }
            // Check for parameter errors of the string string.
            if (string == null) {
            throw new BAD_PARAM("String is null",
                         1330446343,
                         CompletionStatus.COMPLETED_NO);
        }

            // Now see what type of string we are dealing with.
            string = string.trim();
            if ((string.length() >= "corbaloc:".length()) &&
                    "corbaloc:".equalsIgnoreCase(string.substring(0, "corbaloc:".length()))) {
                // The string is a corbaloc:
                return new Corbaloc(string);
            } else if ((string.length() >= "corbaname:".length()) &&
                    "corbaname:".equalsIgnoreCase(string.substring(0, "corbaname:".length()))) {
                // The string is a corbaname:
                return new Corbaname(string);
            } else if (string.startsWith("IOR:")) {
                return new IorURL(string);
            } else {
                URL aURL = null;
                try {
                    aURL = new URL(string);
                } catch (MalformedURLException e) {
                    ORBRas.orbTrcLogger.exception(4104L, thisClassName, "createObjectURL:3919", e);
                throw new BAD_PARAM(string + ":" + e.toString(), 
                                1330446346,
                                        CompletionStatus.COMPLETED_NO);
            }

                // Open the url and read the object reference string from its first line
                String iorStr = "";
                try {
                    BufferedReader rd = new BufferedReader(new InputStreamReader(aURL.openStream()));
                    try {
                        iorStr = rd.readLine();
                    } finally {
                        rd.close();
                    }
                } catch (IOException e) {
                    ORBRas.orbTrcLogger.exception(4104L, thisClassName, "createObjectURL:3936", e);
                throw new BAD_PARAM(string + ":" + e.toString(), 
                                1330446346,
                                        CompletionStatus.COMPLETED_NO);
                }

                // Now resolve the string into an object
                return createObjectURL(iorStr, iterationCount + 1);
            }
        }

    /**
     * Dispatches on isIOR: IOR references resolve through IorURL, and every other ObjectURL is
     * cast to Corbaloc and resolved.
     */
    public org.omg.CORBA.Object objectURLToObject(ObjectURL objectURL) {
        checkState();

        if (objectURL == null) {
            throw new BAD_PARAM("Cannot create object from null ObjectURL",
                    1229124142,
                    CompletionStatus.COMPLETED_NO);
        } else {
            if (objectURL.isIOR()) {
                return ((IorURL)objectURL).resolve(this);
            } else {
                return ((Corbaloc)objectURL).resolve(this);
            }
        }
    }

    /**
     * Creates a reference for obj through server subcontract 0 with the server IIOP profile from
     * the transport manager; any failure is traced and becomes OBJ_ADAPTER.
     */
    public void connect(org.omg.CORBA.Object obj) {
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.entry(4100L, this, "connect:3979", obj.getClass().getName());
        }

        checkState();
        try {
            getSubcontractRegistry()
                .getServerSubcontract(0)
                    .createObjref(null, obj, getTransportManager().getServerIIOPProfile());
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "connect:3992", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR" + " (5) - couldn't get Server Subcontract:" + e.toString(),
                       1229126543, CompletionStatus.COMPLETED_NO);
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.exit(4100L, this, "connect:4004");
        }
    }

    /**
     * With client callbacks off this is exactly connect; with them on, the reference is created
     * through server subcontract 0 with a null profile instead of the server profile.
     */
    public void internalConnect(org.omg.CORBA.Object obj) {
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.entry(4100L, this, "internalConnect:4014", obj.getClass().getName());
        }

        if( !this.clientCallback ){
            connect(obj);
            if( ORBRas.isTrcLogging ) {
                ORBRas.orbTrcLogger.exit(4100L, this, "internalConnect:4022");
            }
            return;
        }

        try {
            getSubcontractRegistry()
                .getServerSubcontract(0)
                    .createObjref(null, obj, null );
        } catch (Exception e){
            ORBRas.orbTrcLogger.exception(4104L, this, "internalConnect:4037", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR" + " (6) - couldn't get Server Subcontract:" + e.toString(),
                         1229126544, CompletionStatus.COMPLETED_NO);
        }
        if( ORBRas.isTrcLogging ) {
            ORBRas.orbTrcLogger.exit(4100L, this, "internalConnect:4048");
        }
    }

    /**
     * Purges any cached stub for a tie, then finds the server subcontract for the object key in
     * the object's own marshalled IOR and destroys the reference. An object with no delegate
     * (BAD_OPERATION) or with a DisconnectedDelegate is left alone; a missing subcontract raises
     * OBJ_ADAPTER unchanged, and other failures become OBJ_ADAPTER with COMPLETED_MAYBE.
     */
    public void disconnect(org.omg.CORBA.Object obj) {
        checkState();

        Utility.purgeStubForTie(obj);

        try {
            Delegate delegate;
            ObjectImpl impl = null;
            if (obj instanceof DynamicStub){
                impl = ((DynamicStub) obj).getStub();
            } else {
                impl = (ObjectImpl) obj;
            }
            delegate = impl._get_delegate();
            if (!(delegate instanceof DisconnectedDelegate)) {

                com.ibm.CORBA.iiop.ClientSubcontract clientsc = (com.ibm.CORBA.iiop.ClientSubcontract)delegate;

                IOR ior = clientsc.marshal();
                Profile profile = ior.getProfile();
                ObjectKey objkey = profile.getObjectKeyObject(); 
                ServerSubcontract serverSc = getSubcontractRegistry().getServerSubcontract(objkey);

                if (serverSc == null)
                    throw new OBJ_ADAPTER("Couldn't get subcontract for key " + objkey, 1229126534, CompletionStatus.COMPLETED_MAYBE);
                serverSc.destroyObjref(obj);
                
            }
        } catch (BAD_OPERATION e){
            // ignored
        } catch (OBJ_ADAPTER o) {
            throw o;
        } catch (Exception e){
            ORBRas.orbTrcLogger.exception(4104L, this, "disconnect:4096", e);
            throw new OBJ_ADAPTER("ORB_CONNECT_ERROR" + " (7) - couldn't get Server Subcontract:" + e.toString(),
                         1229126545, CompletionStatus.COMPLETED_MAYBE);
        }
    }

    /**
     * Primitive TypeCodes come from a static lookup in TypeCodeImpl; the create methods below each
     * check state and build a new TypeCodeImpl of the matching kind.
     */
    public TypeCode get_primitive_tc( TCKind tcKind ) {
        checkState();
        return TypeCodeImpl.get_primitive_tc(tcKind);
    }

    public TypeCode create_struct_tc( String id,
                                                    String name,
                                                    StructMember[] members ) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_struct, id, name, members);
    }

public TypeCode create_union_tc( String id,
                                               String name,
                                               TypeCode discriminatorType,
                                               UnionMember[] members ) {
    checkState();
    return new TypeCodeImpl
                (this, TCKind._tk_union, id, name, discriminatorType, members);
}
public TypeCode create_enum_tc( String id,
                                              String name,
                                              String[] members ) {

    checkState();
    return new TypeCodeImpl(this, TCKind._tk_enum, id, name, members);
}

public TypeCode create_alias_tc( String id,
                                              String name,
                                              TypeCode original_type ) {

    checkState();
    return new TypeCodeImpl(this, TCKind._tk_alias, id, name, original_type);
}

public TypeCode create_exception_tc( String id,
                                              String name,
                                              StructMember[] members ) {

    checkState();
    return new TypeCodeImpl(this, TCKind._tk_except, id, name, members);
}

public TypeCode create_interface_tc( String id,
                                              String name ) {
    checkState();
    return new TypeCodeImpl(this, TCKind._tk_objref, id, name);
}

public TypeCode create_string_tc( int bound ) {
    checkState();
    return new TypeCodeImpl(this, TCKind._tk_string, bound);
}

    public TypeCode create_wstring_tc( int bound ) {
    checkState();
    return new TypeCodeImpl(this, TCKind._tk_wstring, bound);
}

public TypeCode create_sequence_tc( int bound,
                                                  TypeCode element_type ) {
    checkState();
    return new TypeCodeImpl(this, TCKind._tk_sequence, bound, element_type);
}

public TypeCode create_recursive_sequence_tc( int bound,
                                                   int offset ) {
    checkState();
    return new TypeCodeImpl(this, TCKind._tk_sequence, bound, offset);
}

public TypeCode create_array_tc( int length,
                                               TypeCode element_type ) {

    checkState();
    return new TypeCodeImpl(this, TCKind._tk_array, length, element_type);
}

    public TypeCode create_native_tc( String id,
                                                    String name )
    {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_native, id, name);
    }

    public TypeCode create_abstract_interface_tc ( String id,
                                                                 String name )
    {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_abstract_interface, id, name);
    }

    public TypeCode create_fixed_tc (short digits, short scale) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_fixed, digits, scale);
    }

    public TypeCode create_value_tc (String id,
                                               String name,
                                               short type_modifier,
                                               TypeCode concrete_base,
                                               ValueMember[] members) {
        checkState();
        // A missing concrete base is stored as a tk_null TypeCode rather than null.
        if (null == concrete_base) concrete_base = new TypeCodeImpl(TCKind._tk_null);
        return new TypeCodeImpl( this,
                                 TCKind._tk_value,
                                 id,
                                 name,
                                 type_modifier,
                                 concrete_base,
                                 members);
    }

    public TypeCode create_recursive_tc ( String repid ) {
        checkState();
        return new TypeCodeImpl(this, repid);
    }

    public TypeCode create_value_box_tc ( String id,
                                                        String name,
                                                        TypeCode boxed_type ) {
        checkState();
        return new TypeCodeImpl(this, TCKind._tk_value_box, id, name, boxed_type);
    }

public Any create_any() {
    checkState();
    return new AnyImpl(this);
}

/**
 * Stores the first TypeCode in the savedId and savedCode slot and creates the shared 64-entry
 * table only on the second call, moving the saved entry into it. Example: setTypeCode(A) fills the
 * slot; setTypeCode(B) creates the table holding A and B and clears the slot. The lock is this
 * instance, while the table is static and shared.
 */
public synchronized void setTypeCode( String id, TypeCodeImpl code ) {
    if ( typeCodeMap == null ) {
        if ( savedId == null ) {
            savedId = id;
            savedCode = code;
            return;
        }

        typeCodeMap = new Hashtable( 64 );
        typeCodeMap.put( savedId, savedCode );
        savedId = null;
        savedCode = null;
    }

    typeCodeMap.put( id, code );
}

    /**
     * Mirrors setTypeCode: before the table exists only the saved id can match, and with no saved
     * entry the result is null.
     */
    public TypeCodeImpl getTypeCode( String id ) {
    if ( typeCodeMap == null ) {
        if ( savedId == null ) return null;
        return id.equals( savedId ) ? savedCode : null;
    }
    return (TypeCodeImpl) typeCodeMap.get( id );
}

    /**
     * Lists services through InitialReferenceClient once checkState allows it.
     */
    public String[] list_initial_services() {
        checkState();
        return initialReferenceClient.list_initial_services();
    }

    public org.omg.CORBA.Object resolve_initial_references(
            String object_name) throws InvalidName {
        checkState();
        return initialReferenceClient.resolve_initial_references(object_name);
    }

    /**
     * Unlike the public forms, the remote forms skip checkState and go straight to
     * InitialReferenceClient.
     */
    protected org.omg.CORBA.Object resolve_initial_references_remote(
            String object_name, String[] defaults)
            throws InvalidName  {
        return initialReferenceClient.resolve_initial_references_remote(object_name, defaults);
    }

    protected String[] list_initial_services_remote(String[] defaultServices) {
        return initialReferenceClient.list_initial_services_remote(defaultServices);
    }

    /**
     * Blocks until another thread notifies shutdownObj; an interrupt also ends the wait and run
     * returns.
     */
    public void run() {
        // Blocks until shutdownObj is notified
        checkState();

        synchronized(shutdownObj){
            try{
                shutdownObj.wait();
            }catch(InterruptedException e){
            }
        }
    }

    public boolean work_pending() {
        throw new NO_IMPLEMENT("work_pending() not implemented",
                1229125929,
                CompletionStatus.COMPLETED_NO);
    }

    public void perform_work() {
        throw new NO_IMPLEMENT("perform_work() not implemented",
                1229125930,
                CompletionStatus.COMPLETED_NO);
    }

    /**
     * With a J2EE container plugin present, its permission check runs first and NO_PERMISSION is
     * traced and rethrown. The factory replaces any earlier one for the same id, and the previous
     * factory, or null, is returned. A null id or factory raises BAD_PARAM naming the missing
     * part.
     */
    public ValueFactory
            register_value_factory(String repositoryID,
                                   ValueFactory factory) {
        if ((repositoryID != null) && (factory != null)) {
            J2EEContainerPlugin plugin = getJ2EEContainerPlugin();
            try {
                if (plugin != null) {
                    plugin.checkRegister_value_factory(repositoryID);
                }
            } catch (NO_PERMISSION nop) {
                ORBRas.orbTrcLogger.exception(4104L, this, "register_value_factory:4541", nop);
                throw nop;
            }

            return (ValueFactory)valueFactoryCache.put(repositoryID,factory);
        }

           throw new BAD_PARAM(
              ((repositoryID == null) ? "repositoryID" : (repositoryID + ":" + "valueFactory")) + " is null",
              1330446337, CompletionStatus.COMPLETED_NO);

    }

    /**
     * After the container permission check, a null id or an id with no registered factory raises
     * BAD_PARAM.
     */
    public void unregister_value_factory(String repositoryID) {
         if (repositoryID != null) {
            J2EEContainerPlugin plugin = getJ2EEContainerPlugin();
            try {
                if (plugin != null) {
                    plugin.checkUnregister_value_factory(repositoryID);
                }
            } catch (NO_PERMISSION nop) {
                ORBRas.orbTrcLogger.exception(4104L, this, "unregister_value_factory:4575", nop);
                throw nop;
            }

            if (valueFactoryCache.remove(repositoryID) == null) {
                throw new BAD_PARAM(
                    repositoryID + " not in value factory cache",
                    1330446337, CompletionStatus.COMPLETED_NO);
            }
            return;
        }

        throw new BAD_PARAM(
              "repositoryID is null",
              1330446337, CompletionStatus.COMPLETED_NO);

    }

    /**
     * Registered factories come first; otherwise Utility.getFactory locates one and its MARSHAL
     * failure is rethrown as BAD_PARAM. Factories found that way are not added to the cache.
     */
    public ValueFactory lookup_value_factory(String repositoryID) {
        ValueFactory factory = (ValueFactory)valueFactoryCache.get(repositoryID);

        if (factory != null)
            return factory;

        try {
            return Utility.getFactory(null, null, null, repositoryID);
        } catch(MARSHAL m) {
            ORBRas.orbTrcLogger.exception(4104L, this, "lookup_value_factory:4609", m);
            throw new BAD_PARAM(repositoryID + ":" + m.toString(),
                    1330446337, CompletionStatus.COMPLETED_NO);
        }
    }

    /**
     * @param partnerVer The partner version.
     * @return The IOR of the code base servant for the partner version.
     */
    protected IOR getServantIOR(PartnerVersion partnerVer) {
        // Marshals the IOR of the cached code base servant chosen for this partner version.
        ObjectImpl servant = null;
        com.ibm.CORBA.iiop.ClientSubcontract clientsc = null;
        Delegate d = null;

        servant = getCodeBaseServant(partnerVer);

        d = servant._get_delegate();
        clientsc = (com.ibm.CORBA.iiop.ClientSubcontract)d;

        return clientsc.marshal();
    }

    /**
     * Returns the code base servant for the partner version, creating it on
     * first use. Partners with and without wchar support get separate servants.
     */
    protected ObjectImpl getCodeBaseServant(PartnerVersion version) {

        // Partners are split by PartnerVersionUtil.useWChar; each group gets one servant, created
        // on its first request and reused, so the first partner of each group fixes the version
        // stored in that servant.
        if (!PartnerVersionUtil.useWChar(version.getPartnerMajor(), version.getPartnerMinor())) {
            if (servantOld == null)
                servantOld = createCodeBaseServant(version);
            return servantOld;

        } else {
            if (servantNew == null)
                servantNew = createCodeBaseServant(version);
            return servantNew;
        }
    }

    /**
     * Wraps an FVDCodeBaseImpl carrying the partner's major, minor and extended version in a
     * CodeBase_Tie and connects it with internalConnect, so the client callback setting decides
     * which profile it gets.
     */
    private ObjectImpl createCodeBaseServant(PartnerVersion version){

        FVDCodeBaseImpl fvd = new FVDCodeBaseImpl();
        fvd.setPartnerVersion(version.getPartnerMajor(),
                version.getPartnerMinor(),
                version.getPartnerExtended());

        CodeBase_Tie tie =
            new CodeBase_Tie(fvd);

        this.internalConnect(tie);

        return tie;
    }

    protected void register_initial_reference(String id, org.omg.CORBA.Object obj)
            throws InvalidName {
        initialReferenceClient.register_initial_reference(id, obj);
    }

    /**
     * Register an implementation of a PolicyFactory for the PolicyType
     * specified.
     */
    public void register_policy_factory(int type, PolicyFactory policy_factory) {
        // The containsKey check and the put run under the map's lock, so of two concurrent
        // registrations for one type only the first succeeds and the second gets BAD_INV_ORDER.
        Integer key = new Integer(type);

        synchronized (policyFactories) {
            if (policyFactories.containsKey(key))
                throw new BAD_INV_ORDER("A PolicyFactory already exists for PolicyType " + type, 
                    1330446348, CompletionStatus.COMPLETED_NO);

            policyFactories.put(key, policy_factory);
        }
    }

    public PolicyFactory get_policy_factory(int type) {
        Integer key = new Integer(type);
        return (PolicyFactory)policyFactories.get(key);
    }

    /**
     * Requires a factory registered for type; otherwise PolicyError with reason 0 is thrown.
     */
    public Policy create_policy(int type, Any val) throws PolicyError {
        checkState();

        Integer key = new Integer(type);
        if (!policyFactories.containsKey(key))
            throw new PolicyError("A PolicyFactory does not exist for PolicyType " + type, (short)0);

        return ((PolicyFactory)policyFactories.get(key)).create_policy(type, val);
    }

    /**
     * Field initializers run before the constructor body, so this map exists even though it is
     * declared after the methods that use it.
     */
    private Map policyFactories = Collections.synchronizedMap(new HashMap());
    
    /**
     * Created on first use by publishINSService.
     */
    private INSRegistry insRegistry = null;
    
    /**
     * Local objects are not published. The INS registry is created on the first publish and handed
     * to the subcontract registry, which then holds the same registry that receives every later
     * service.
     */
    protected void publishINSService (String jndiName, org.omg.CORBA.Object obj) {
        if (obj instanceof LocalObject ) {
            // Local objects are not published.
        } else {
            if (insRegistry == null) {
                insRegistry = new INSRegistry((com.ibm.rmi.iiop.ORB) this);
                ((com.ibm.rmi.SubcontractRegistry) getSubcontractRegistry()).setINSRegistry(insRegistry);
            }
            insRegistry.registerService(jndiName, obj);
        }
    }

    /**
     * Follows the same caching rule as getWLMPlugin: a null result is cached only once the state
     * is past ACTIVE.
     */
    public PMIPlugin getPMIServer() {
        if (checkedPMIPlugin) return pmiServer;

        int currentState = checkState(true);

        if (this.pluginRegistry != null) {
            pmiServer = 
                (PMIPlugin)
                    pluginRegistry.getPlugin("com.ibm.CORBA.iiop.PMIPlugin");
        }
        if (pmiServer != null || currentState > ACTIVE) {
            checkedPMIPlugin = true;
        }
        return pmiServer;
    }

    /**
     * Same lookup and caching rule as getWLMPlugin, for the LSD plugin.
     */
    public LSDPlugin getLSDPlugin() {
        if (checkedLSDPlugin) return lsdPlugin;

        int currentState = checkState(true);

        if (this.pluginRegistry != null) {
            lsdPlugin = 
                (LSDPlugin)
                 pluginRegistry.getPlugin("com.ibm.CORBA.iiop.LSDPlugin");
        }
        if (lsdPlugin != null || currentState > ACTIVE) {
            checkedLSDPlugin = true;
        }
        return lsdPlugin;
    }

    /**
     * Same caching rule as getWLMPlugin; the value factory methods use this plugin for their
     * permission checks.
     */
    public J2EEContainerPlugin getJ2EEContainerPlugin() {
        if (checkedJ2EEPlugin) return j2EEPlugin;

        int currentState = checkState(true);

        if (pluginRegistry != null) {
            j2EEPlugin =
                (J2EEContainerPlugin)
                    pluginRegistry.getPlugin("com.ibm.CORBA.iiop.J2EEContainerPlugin");
        }
        if (j2EEPlugin != null || currentState > ACTIVE) {
            checkedJ2EEPlugin = true;
        }
        return j2EEPlugin;
    }

    /**
     * Checks state, then asks the plugin registry for the plugin registered under strClass, or
     * returns null when no registry exists.
     */
    public Plugin getPlugin(String strClass) {
        checkState();
        if (pluginRegistry == null) {
            return null;
        } else {
            return pluginRegistry.getPlugin(strClass);
        }
    }

    public Plugin[] getPlugins(String strClass) {
    	checkState();
        if (pluginRegistry == null) {
            return null;
        } else {
            return pluginRegistry.getPlugins(strClass);
        }
    }

    public Plugin[] getPlugins() {
        checkState();
        if (pluginRegistry == null) {
            return null;
        } else {
            return pluginRegistry.getPlugins();
        }
    }

    /**
     * proxyInvoke is a static ThreadLocal, so the servant set here belongs to the calling thread
     * and is shared by every ORB instance used on that thread.
     */
    public void setProxyServantInvoke(ServantObject servantOb) {
        proxyInvoke.set(servantOb);
    }

    public ServantObject getProxyServantInvoke() {
        return (ServantObject)proxyInvoke.get();
    }

    public void clearProxyServantInvoke() {
        proxyInvoke.set(null);
    }

    private static ThreadLocal proxyInvoke = new ThreadLocal();

    /**
     * Lifecycle states: orbParameters moves NOTREADY to ACTIVE and then INITIALIZED. checkState
     * rejects NOTREADY and DESTROYED always and INACTIVE unless told to ignore shutdown; SHUTDOWN
     * passes.
     */
    public static final int NOTREADY = 0; //prior to init completed
    public static final int ACTIVE = 1;
    public static final int INITIALIZED = 2;
    public static final int SHUTDOWN = 3;
    public static final int INACTIVE = 4;
    public static final int DESTROYED = 5;

    private int orbState = NOTREADY;

    public int getState() {
        return orbState;
    }

    protected void setState(int state) {
    	orbState = state;
    }

    protected void checkState() {
        // Simply use the version that returns a state
        checkState(false);
    }

    //Check if orb is shutdown or destroyed.
    protected int checkState(boolean ignoreShutdown) {
        // Returns the state so callers such as the plugin getters can test it, for example whether
        // it is past ACTIVE.
        int state = getState();

        switch (state) {
            case NOTREADY:
                throw new BAD_INV_ORDER("ORB has not been initialized", 
                    1229123845, CompletionStatus.COMPLETED_NO);
            case INACTIVE:
                if (!ignoreShutdown) {
                    throw new BAD_INV_ORDER("ORB has been shut down", 
                        1330446340, CompletionStatus.COMPLETED_NO);
                }
                break;
            case DESTROYED:
                throw new OBJECT_NOT_EXIST("ORB has been destroyed",
                    1229126692, CompletionStatus.COMPLETED_NO);
        }
    	return state;
    }

    public SubcontractRegistry getSubcontractRegistry() {
        return subcontractRegistry;
    }

    /**
     * Subclasses supply the GIOP client and the CDR stream factories; newOutputStream() backs
     * create_output_stream and getPartnerServiceCtx.
     */
    protected abstract ClientGIOP getClientGIOP();

    protected abstract CDRInputStream newInputStream(byte[] b, int start);

    protected abstract CDRInputStream 
    newInputStream(byte[] b, int start, int size, int gv);

    protected abstract CDRInputStream newInputStream(byte[] byteBuffer, 
        int bufSize, boolean bigEndian);

    protected abstract CDRInputStream newInputStream(byte[] byteBuffer,
        int bufSize, boolean bigEndian, int bg_size, int gv);
    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream();
    protected abstract com.ibm.CORBA.iiop.CDROutputStream newOutputStream(int bufSize, 
        int bufListSize);
        protected abstract IIOPOutputStream newOutputStream(Connection conn);
}
