/*
 * Runs one GIOP connection over a transport stream pair: it reads whole GIOP messages into a
 * reusable byte buffer, dispatches each one, and sends requests, fragments, replies and close
 * messages. Replies are matched to callers blocked in send through out_calls, which maps request
 * IDs to OutCallDesc waiters. Incoming fragments are queued per request ID in fragments and
 * drained by getNextFragment. Requests go to worker threads, which call doWork and respondTo. A
 * monitor-guarded state field moves from OPENING to ESTABLISHED when setStreams runs, and every
 * send blocks in checkEstablished until then. The connection also negotiates code sets and builds
 * the service context lists it sends once, or on every message.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.iiop.LSDPlugin;
import com.ibm.CORBA.iiop.LSDPlugin_02;
import com.ibm.CORBA.iiop.ORBConnection;
import com.ibm.CORBA.iiop.PMIPlugin;
import com.ibm.CORBA.iiop.PartnerVersion;
import com.ibm.CORBA.iiop.Profile;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.CORBA.transport.ConnectionKey;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBase;
import com.ibm.org.omg.SendingContext.CodeBaseHelper;
import com.ibm.rmi.CodeSetComponentInfo;
import com.ibm.rmi.RequestHandler;
import com.ibm.rmi.ServerGIOP;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UNKNOWN;

/**
 * Callers block on this object's monitor for state changes, and send/receive paths synchronize on
 * it when touching out_calls entries. The reader thread (doReaderWorkOnce) and caller or worker
 * threads share the buffer offsets, the fragment queues and the waiter table.
 */
public class Connection implements CDRConnection, PartnerVersion, ORBConnection{
    /**
     * Cached FVD codebase delegate; getFVDCodeBase rebuilds it whenever codeBaseServerIOR has been
     * replaced since the last build.
     */
    private FVDCodeBaseDelegate cbd = null;

    protected ORB orb;

    // keep track of the date/time this connection was
    // last used, newer connections will have higher values
    // not a true time/date value ( just counter )
    protected long timeStamp = 0;

    protected boolean isServer = false;

    /**
     * Keys are Integer request IDs. Each value is a LinkedList holding IIOPInputStream fragments
     * plus the END_FRAG or CANCEL_REQUEST sentinels, SystemException objects or String exception
     * IDs; getNextFragment interprets each kind in turn.
     */
    protected Hashtable fragments; // fragmented requests being received.

    /**
     * Request ID to OutCallDesc for outbound calls awaiting a reply; send removes its entry in a
     * finally block, and purge_calls fails and clears them all.
     */
    private Hashtable out_calls = new Hashtable();
    /**
     * Raised by requestBegins and lowered by requestEnds; while above zero, isBusy reports true
     * and cleanUp refuses to run.
     */
    protected int requestCount = 0;

    protected ServerGIOP server;

    /**
     * Together with GIOPMinor, replaced by the version of the first message read (see
     * createInputStream) and used to frame the CloseConnection message; defaults to 1.0 until
     * then.
     */
    private byte GIOPMajor = 1;

    private byte GIOPMinor = 0;

    private boolean firstMessage = true;

    /**
     * Stays true until the first send, sendFragment or respondTo, so a freshly opened connection
     * counts as busy in isBusy.
     */
    private boolean newConnection = true;

    /**
     * Set once the first request has carried the full connection context list; getServiceContexts
     * then switches to the shorter requestContexts.
     */
    private boolean postInitialRequestContexts = false;

    /**
     * Set after a reply carrying the initial contexts reached a partner that caches them;
     * getServiceContextReplyList then returns null.
     */
    private boolean postInitialReplyContexts = false;

    private int tcsChar = 0;


    private int tcsWChar = 0;

    private Object lockCharCodeSet = new Object();

    private IOR codeBaseServerIOR = null;

    private IOR oldCodeBaseServerIOR = null;

    private Object lockCodeBaseServerIOR = new Object();

    private String connectionString = null;

    /**
     * Holds one of the OPENING..CLOSED constants and is changed only through setState, so waiters
     * in waitForStateChange are woken on every change.
     */
    private int state;

    /**
     * Cached per-request list used after the initial request; reset to null whenever
     * connectionContexts is rebuilt.
     */
    private ServiceContext[] requestContexts = null;

    private ServiceContext[] replyContexts = null;

    /**
     * Full list sent on the initial request: CodeSets if negotiated, partner version, stream
     * format version for GIOP 1.2, and codebase if supported.
     */
    private ServiceContext[] connectionContexts = null;

    protected InputStream inputStream;

    protected OutputStream outputStream;

    protected boolean versionIdSent = false;

    /**
     * Read buffer: the current message starts at startMsgOffset, and valid bytes end at
     * endDataOffset, which may include the start of the next message.
     */
    byte[] buf;

    private int startMsgOffset = 0;

    private int endDataOffset = 0;

    /**
     * Bytes of the current message already in the buffer; seeded in createInputStream and advanced
     * by readMoreData when it fills buf.
     */
    private int bytesAlreadyRead = 0;

    private int bufferSize = 2048;

    /**
     * Normal read-ahead limit, so that one read fills at most half of buf and the rest of the
     * array is left for a message that begins late in it.
     */
    private int halfBufferSize = bufferSize / 2;

    private int fragTimeout = 0; // how long to wait for the next fragment (0 = no limit)

    private TransportConnection transportConnection = null;

    private PMIPlugin pmiServer;

    private LSDPlugin lsdPlugin;
    
    private short addressingDisposition = 0; // zero is default Addressing disposition
    
    private Object lockAddrDisp = new Object();

    /**
     * Static cache shared by all connections, mapping a codebase IOR to its narrowed CodeBase
     * proxy so narrowing happens once per IOR.
     */
    private static Hashtable cbs = new Hashtable();

    // Partner version specific members
    private short partnerMajor = -1;
    /**
     * Like partnerMajor, -1 means not yet set; partnerMajor alone is tested as the "unset" marker.
     */
    private short partnerMinor = -1;
    private short partnerExtended = -1;
    /**
     * Zero means unset; setStreamFormatVersion accepts only the first value it receives.
     */
    private byte streamFormatVersion = 0;
    private final Object replyContextsLock = new Object();

    private boolean codeSetNegotiationCompleted = false; 
        // Set once the code set service context has been built for this
        // connection.

    private boolean processingInput = false;

    /**
     * OPENING holds until setStreams; CLOSE_RECVD, ABORT and CLOSED make purge_calls return early,
     * while CLOSE_SENT and FAILING still let it fail outstanding calls.
     */
    private static final int OPENING = 1;

    private static final int ESTABLISHED = 2;

    private static final int CLOSE_SENT = 3;

    private static final int CLOSE_RECVD = 4;

    private static final int ABORT = 5;

    private static final int FAILING = 6;

    private static final int CLOSED = 7;

    /**
     * Sentinel appended after a request's last fragment; getNextFragment compares it by identity.
     */
    private static final Object END_FRAG = new Object();

    /**
     * Sentinel pushed to the head of a fragment queue when a CancelRequest arrives;
     * getNextFragment turns it into CancelRequestException.
     */
    private static final Object CANCEL_REQUEST = new Object();

    private static final String thisClassName = "com.ibm.rmi.iiop.Connection"; 

    /**
     * Shared source of timeStamp values, guarded by the Connection.class lock in updateTimeStamp.
     */
    private static long globalTimeCounter = 0;

    // The connection key that this connection is associated
    // with
    private ConnectionKey connKey;

    /** Abort constant for remove connection method */
    public static final int CONN_ABORT = 1;

    /** Rebind constant for remove connection method */
    public static final int CONN_REBIND = 2;

    /**
     * Leaves orb, buf and streams unset, so only the time stamp is ready; the other constructor is
     * the one that prepares a usable connection.
     */
    public Connection() {
        updateTimeStamp();
    }

    public ORB getORB() {
        return orb;
    }

    /**
     * Returns null for OBJECT_HERE, a forward IOR for OBJECT_FORWARD, and throws for the other
     * statuses; the addressing retry count starts at zero.
     */
    public IOR locate(int requestId, IOR ior, byte major, byte minor, short addrDisp) {
        return _locate(requestId, ior, major, minor , addrDisp, 0);
    }

    /**
     * Builds and sends a LocateRequest on this connection, blocks in send for the LocateReply,
     * then maps the reply status to a result or an exception.
     */
    private IOR _locate(int requestId, IOR ior, byte major, byte minor, 
                        short addrDisp, int addressingRetries) {

        LocateRequestMessage request = new LocateRequestMessage(
                        requestId, ior, major, minor, addrDisp);
        IIOPOutputStream out = (IIOPOutputStream) orb.newOutputStream(this, major, minor);
        request.write(out);
        out.setMessage(request);
        IIOPInputStream in = send(out, false);
        LocateReplyMessage reply = (LocateReplyMessage) in.getMessage();

        IOR retIOR = null;

        switch (reply.getLocateReplyStatus()) {
        case 0: // UNKNOWN_OBJECT
            throw new OBJECT_NOT_EXIST("LocateRequest " + requestId
                            + " received LocateReply.UNKNOWN_OBJECT",
                            1229126657,
                            CompletionStatus.COMPLETED_NO);
        // OBJECT_HERE: a null result means the caller keeps using the IOR it already has.
        case 1: // OBJECT_HERE
            return null;
        case 2: { // OBJECT_FORWARD
            // The forward IOR is marshalled in the reply body right after the LocateReply header,
            // so it is read from the same stream.
            com.ibm.rmi.IOR forwardIOR = new com.ibm.rmi.IOR(orb);
            forwardIOR.read(in);
            retIOR = forwardIOR;
            break;
        }
        // The server asked for a different addressing mode; one retry is allowed. First pass:
        // addressingRetries is 0, so it retries with 1 and the new disposition; if that reply is
        // also status 5, INTERNAL is thrown.
        case 5: // LOC_NEEDS_ADDRESSING_MODE
            short newAddrDisp = reply.getAddressingDisposition();
            if (addressingRetries > 0)
                throw new INTERNAL("LocateRequest " + requestId
                                + " received LocateReply.LOC_NEEDS_ADDRESSING_MODE twice",
                                1229125049, CompletionStatus.COMPLETED_NO);
            addressingRetries++;
            return _locate(requestId, ior, major, minor, newAddrDisp, addressingRetries);
        case 4: // LOC_SYSTEM_EXCEPTION
            throw reply.getSystemException();
        default:
            throw new INTERNAL("LocateRequest " + requestId
                            + " received unknown LocateReply status: "
                            + reply.getLocateReplyStatus(),
                            1229124997,
                            CompletionStatus.COMPLETED_NO);
        }

        return retIOR;
    }

    public void updateTimeStamp() {
        // The counter is static, so the class lock serializes increments across all connections
        // and gives each call a distinct, strictly increasing stamp.
        synchronized (Connection.class) {
            timeStamp = globalTimeCounter++;
        }
    }

    /**
     * A null argument counts as fresher than this connection; equal stamps return false. The
     * argument must be a Connection because of the cast.
     */
    public boolean isMoreStaleThan(ORBConnection c) {
        boolean isOlder = false;

        if (c == null) {
            isOlder = true;
        }
        else if (timeStamp < ((Connection) c).timeStamp) {
            isOlder = true;
        }
        return isOlder;
    }

    /**
     * Return the local port used for this connection
     */
    public int localPort() {
        // Reads straight from transportConnection, which setStreams assigns and purge_calls or
        // delete clear.
        return transportConnection.getLocalPort();
    }

    /**
     * Return the local hostname to be used for this connection
     */
    public String localHost() {
        return transportConnection.getLocalHost();
    }

    /**
     * notifyAll wakes every thread parked in waitForStateChange so each re-checks the state.
     */
    private synchronized void setState(int state) {
        this.state = state;
        notifyAll();
    }

    /**
     * Blocks while the state still equals the given value; interrupts are swallowed and the loop
     * simply re-checks.
     */
    private synchronized void waitForStateChange(int state) {
        while (this.state == state) {
            try {
                wait();
            } catch(InterruptedException e) {
            }
        }
    }

    public void pmiInit() {
        if (orb != null) {
            pmiServer = orb.getPMIServer();
        }
    }

    public void lsdInit() {
        if (orb != null) {
            lsdPlugin = orb.getLSDPlugin();
        }
    }

    /**
     * Takes buffer size, fragment timeout and addressing disposition from the ORB, starts in
     * OPENING, and looks up the PMI and LSD plugins.
     */
    public Connection(ORB theOrb, ServerGIOP theServer, boolean isServer) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4132L, this, "<init>:568");

        orb = (com.ibm.CORBA.iiop.ORB) theOrb;
        server = theServer;
        fragments = new Hashtable();

        bufferSize = theOrb.getBufferSize();
        // Example: a buffer size of 2048 gives a read-ahead limit of 1024 and an 80% threshold of
        // 819.2 in createInputStream.
        halfBufferSize = bufferSize / 2;
        buf = new byte[bufferSize];
        
        fragTimeout = orb.getFragmentTimeout();
        
        addressingDisposition = orb.getAddressingDisposition();
        
        if (isServer)
            this.isServer = true;

        this.state = OPENING;

        pmiInit();
        
        lsdInit();
        
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "<init>:601");
    }

    /*
     * PartnerVersionImpl methods - required by PartnerVersion
     */

    public void setPartnerVersion(short partnerMajor, short partnerMinor, short partnerExt)
    {
        // Checked outside the lock first, then rechecked inside, so only the first caller records
        // the version; later calls skip the lock.
        if (this.partnerMajor == -1) // If not set yet..
        {
            synchronized (this)
            {
                if (this.partnerMajor == -1) // Re-check inside sync block
                {
                    this.partnerMajor = partnerMajor;
                    this.partnerMinor = partnerMinor;
                    this.partnerExtended = partnerExt;

                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.trace(4112L, this, 
                                "setPartnerVersion:616", 
                                "partnerVersion set to 0x" + Integer.toHexString(partnerMajor) + ":"
                                        + partnerMinor + ":" + Integer.toHexString(partnerExt));
                    return;
                }
            }
        }
        // A differing version reported after the first is only traced, never applied or thrown.
        if (this.partnerMajor != partnerMajor || this.partnerMinor != partnerMinor
                        || this.partnerExtended != partnerExt)
            ORBRas.orbTrcLogger.trace(4112L, this, "setPartnerVersion:630",
                            "PartnerVersion conflict: received 0x" + Integer.toHexString(partnerMajor)
                                            + ":" + partnerMinor + ":"
                                            + Integer.toHexString(partnerExt) + ". Already set to 0x"
                                            + Integer.toHexString(this.partnerMajor) + ":"
                                            + this.partnerMinor + ":"
                                            + Integer.toHexString(this.partnerExtended));
    }

    public short getPartnerMajor()
    {
        // While unset, the field is read inside the monitor so a concurrent setPartnerVersion's
        // writes are seen once it has finished.
        if (partnerMajor == -1) // Not set yet
        {
            synchronized (this)
            {
                return partnerMajor;
            }
        }
        else
            return partnerMajor;
    }

    public short getPartnerMinor()
    {
        if (partnerMajor == -1) // Not set yet
        {
            synchronized (this)
            {

                return partnerMinor;
            }
        }
        else
            return partnerMinor;
    }

    public short getPartnerExtended()
    {
        if (partnerMajor == -1) // Not set yet
        {
            synchronized (this)
            {
                return partnerExtended;
            }
        }
        else
            return partnerExtended;
    }

    public byte getStreamFormatVersion()
    {
        return streamFormatVersion;
    }

    public void setStreamFormatVersion(byte version)
    {
        // Only the first reported version is kept; a later different value is traced as a conflict
        // and ignored.
        if (streamFormatVersion == 0) // Not set
        {
            streamFormatVersion = version;
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(4112L, this,
                                "setStreamFormatVersion:695",
                                "streamFormatVersion=" + version);
        }
        else if (streamFormatVersion != version)
            ORBRas.orbTrcLogger.trace(4112L, this,
                            "setStreamFormatVersion:701",
                            "StreamFormatVersion conflict: received=" + version
                                            + ", already set=" + streamFormatVersion);
    }

    /**
     * Synchronized so negotiation and the cached lists are built once. Bootstrap IORs get only the
     * partner context. The first IOR with code set info triggers negotiation. The full connection
     * list is returned until setPostInitialRequestContexts is called; after that a cached
     * per-request list is returned.
     */
    public final synchronized ServiceContext[] getServiceContexts(IOR ior, byte giopMajor, byte giopMinor) {
        final String methodName = "getServiceContexts";
        
        ArrayList contextList = null;
        boolean addCntxts = false;
        boolean csNegotiatedNow = false;

        // A bootstrap IOR only gets the partner version service context
        if (ior.isBootstrap()) {
            return new ServiceContext[] {orb.getPartnerServiceCtx()}; 
        }
        // Negotiate the code sets once per connection
        else if (!codeSetNegotiationCompleted) {
            // Negotiation runs only when the target IOR carries a code set component; otherwise it
            // is retried on the next call with another IOR.
            CodeSetComponentInfo codeSets = (CodeSetComponentInfo) ior
                            .getCodeSetComponentInfo();
            if (codeSets != null) {
                CodeSetComponentInfo.CodeSetContext negotiated =
                orb.getCodeSetComponentInfo().
                   negotiate(codeSets);

                if (negotiated != null) {
                    setCodeSets(negotiated.char_data,
                                negotiated.wchar_data);
                }

                // Add it to the list of contexts
                com.ibm.CORBA.iiop.CDROutputStream codeSetOut = orb.newOutputStream();
                // The context body is a CDR encapsulation, so it starts with the byte-order flag
                // before the negotiated sets.
                codeSetOut.putEndian();
                negotiated.write(codeSetOut);

                contextList = new ArrayList();
                contextList.add(com.ibm.CORBA.iiop.ORB.createServiceContext(org.omg.IOP.CodeSets.value,
                        codeSetOut.toByteArray()));
                // The bytes were already copied out by toByteArray, so the stream's buffer can be
                // returned at once.
                codeSetOut.releaseBuffer();

                addCntxts = true;
                csNegotiatedNow = true;
                // If the code set negotiation just completed then we need to
                // add the full set of service contexts to the list not just
                // the code set information.
                codeSetNegotiationCompleted = true;
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(8208L, this, methodName + ":765",
                                    "CodeSet Negotiation Completed");
            }
        }

        // The full connection list is built only once per connection; later negotiation only adds
        // to it below.
        if (connectionContexts == null) {
            if (contextList == null)
                contextList = new ArrayList();

            // add PVC
            contextList.add(orb.getPartnerServiceCtx());
            // If we should send a streamFormatVersion service context, then do so...
            if (giopMajor == 1 && giopMinor == 2)
                contextList.add(orb.getStreamFormatVersionCtx());

            // add CodeBase
            if (orb.getCbSupported()) {
                // The codebase context carries an object reference to this ORB's codebase servant,
                // encapsulated with its own endian flag.
                IIOPOutputStream cbout = (IIOPOutputStream) orb.newOutputStream(this);
                cbout.putEndian();
                cbout.write_Object(orb.getCodeBaseServant(this));
                contextList.add(com.ibm.CORBA.iiop.ORB.createServiceContext(
                                org.omg.IOP.SendingContextRunTime.value, cbout.toByteArray())); // codebase context
                cbout.releaseBuffer();
            }

            addCntxts = true;
        }
        else if (csNegotiatedNow) {
            // The connection list already existed when code sets were just negotiated, so the
            // earlier contexts are appended after the new CodeSets entry and the full list is sent
            // again.
            for (int i = 0; i < connectionContexts.length; i++)
                contextList.add(connectionContexts[i]);
            addCntxts = true;
        }

        // Rebuilding the list clears the post-initial flag and the cached request list, so the
        // next request again carries the full set.
        if (addCntxts) {
            connectionContexts = (ServiceContext[]) contextList
                            .toArray(new ServiceContext[contextList.size()]);

            // In case connectionContexts has been updated here, make sure
            // we set these flags properly:
            postInitialRequestContexts = false; // have put full list in first
                                                // one
            requestContexts = null; // and we don't want them cached instead
                                    // (for next time)
        }

        // Until the initial request has gone out, send the full connection list
        if (!isPostInitialRequestContexts())
            return connectionContexts;

        // Post initial context list - what to do now depends on the partner version:
        if (requestContexts == null) // Have cached uncreated request list
        {
            // When the ORB is configured to always send connection contexts, the full list is
            // reused for every request.
            if (orb.alwaysSendConnectionContexts())
                requestContexts = connectionContexts;
            // Does the partner NOT support re-using the same ServiceContext
            // objects repeatedly?
            else if ( ! PartnerVersionUtil.requestContextsAreCached(
                                                partnerMajor, partnerMinor, partnerExtended))
            {
                // Then always send an ArrayList of ServiceContexts
                ArrayList cntxtList = new ArrayList();
                // For partners that do not cache contexts, each request carries a short list:
                // partner version, plus stream format version for GIOP 1.2.
                cntxtList.add(orb.getPartnerServiceCtx());

                if (giopMajor == 1 && giopMinor == 2)
                    cntxtList.add(orb.getStreamFormatVersionCtx());

                requestContexts = (ServiceContext[]) cntxtList
                                .toArray(new ServiceContext[cntxtList.size()]);
            }
            // Else use the cacheable empty list
            else
                requestContexts = new ServiceContext[0];
        }

        return requestContexts;
    }

    // Get a reply message's ServiceContext list
    // If always_send_connection_contexts is set then we should always return a
    // list - cached otherwise.
    public final ServiceContext[] getServiceContextReplyList()
    {

        // After the initial reply to a caching partner, null is returned (no contexts), unless the
        // ORB always sends connection contexts.
        if (!orb.alwaysSendConnectionContexts())
            if (isPostInitialReplyContexts())
                return null; // RI version indicates cached lists are supported
        synchronized (replyContextsLock)
        {
            // Built lazily once under replyContextsLock and then shared: a single codebase context
            // when supported, otherwise an empty array.
            if (replyContexts == null)
            {
                if (orb.getCbSupported())
                {
                    replyContexts = new ServiceContext[1];
                    IIOPOutputStream cbout = (IIOPOutputStream) orb.newOutputStream(this);
                    cbout.putEndian();
                    cbout.write_Object(orb.getCodeBaseServant(this));
                    replyContexts[0] = com.ibm.CORBA.iiop.ORB.createServiceContext(
                                    org.omg.IOP.SendingContextRunTime.value, cbout.toByteArray()); // codebase context
                    cbout.releaseBuffer();
                }
                else
                    replyContexts = new ServiceContext[0];
            }
        } // end sync
        return replyContexts;
    }


    public void setAddressingDisposition(short addressingDisposition) {
        synchronized(lockAddrDisp) {
            this.addressingDisposition = addressingDisposition;
        }
    }
    
    public short getAddressingDisposition() {
        synchronized(lockAddrDisp) {
            return this.addressingDisposition;
        }
    }

    public boolean isPostInitialRequestContexts()
    {
        return postInitialRequestContexts;
    }

    public boolean isPostInitialReplyContexts()
    {
        return postInitialReplyContexts;
    }

    public void setPostInitialRequestContexts()
    {
        postInitialRequestContexts = true;
    }

    public void setPostInitialReplyContexts()
    {
        postInitialReplyContexts = true;
    }

    /**
     * Stores the partner's codebase IOR; when the partner version allows callbacks on the same
     * connection, this connection is bound into the IOR's profile so codebase calls reuse it.
     * cleanUp unbinds it.
     */
    public void setCodeBaseRef(IOR codeBaseIOR) {
        synchronized (lockCodeBaseServerIOR) {
            codeBaseServerIOR = codeBaseIOR;

            Profile p = codeBaseServerIOR.getProfile();
            if (p instanceof com.ibm.rmi.Profile) {
                if (PartnerVersionUtil.useSameConnectionForCallbacks(codeBaseIOR.getPartnerExtended())){
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.trace(8208L, this, "setCodeBaseRef:967",
                                "Adding Connection to codebase IOR profile");
                    // Set this Connection into the profile
                    ((com.ibm.rmi.Profile) p).setConnection(this);
                }
            }
        }
    }

    public IOR getCodeBaseRef() {
        synchronized (lockCodeBaseServerIOR) {
            return codeBaseServerIOR;
        }
    }

    public void setCodeSets(int tcsC, int tcsW) {
        synchronized (lockCharCodeSet) {
            tcsChar = tcsC;
            tcsWChar = tcsW;
        }
    }

    public int getCharCodeSet() {
        synchronized (lockCharCodeSet) {
            return tcsChar;
        }
    }

    public int getWCharCodeSet() {
        synchronized (lockCharCodeSet) {
            return tcsWChar;
        }
    }

    public CodeBase getFVDCodeBase() {
        synchronized (lockCodeBaseServerIOR) {
            // The IOR test uses reference inequality, so any new IOR object set by setCodeBaseRef
            // forces a new delegate, even one equal to the old one.
            if ((cbd == null) || (oldCodeBaseServerIOR != codeBaseServerIOR)) {
                cbd = FVDCodeBaseDelegate.createFVDCodeBaseDelegate(orb, codeBaseServerIOR);
                oldCodeBaseServerIOR = codeBaseServerIOR;
            }
        }
        return cbd;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public ServerGIOP getServerGIOP() {
        return server;
    }

    public boolean isVersionIdSent() {
        return versionIdSent;
    }

    public void setVersionIdSent() {
        versionIdSent = true;
    }

    /**
     * Produces a stream for the next whole message. It ensures at least the 12-byte header is
     * buffered, parses it, rejects unsupported versions, reads the rest into buf or a larger
     * array, and moves the offsets past the message.
     */
    public IIOPInputStream createInputStream() throws Exception {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "createInputStream:1075");
 
        int headerSize = 12; // GIOP message header size, the same for every version
        // Bytes past the end of the previous message that were read ahead; they are the start of
        // this message.
        int bytesLeftInBuffer = endDataOffset - startMsgOffset;

        bytesAlreadyRead = bytesLeftInBuffer;

        IIOPInputStream in = null;
        Message msg = null;
        byte bigBuf[] = null;

        // When the header is not fully buffered and data already ends beyond 80% of the read-ahead
        // limit, the leftover bytes move to the front of a fresh array. A new array is used rather
        // than shifting in place, so streams already built over the old array keep their bytes.
        if (bytesAlreadyRead < headerSize) // need to read at least the header
        {
            // If this read will take is out of the bounds of our first
            // buffer then just deal with it
            if (endDataOffset > (0.8 * halfBufferSize)) // Over 80% of the way
                                                        // through
            {
                byte oldBuf[] = buf;
                buf = new byte[bufferSize];
                System.arraycopy(oldBuf, startMsgOffset, buf, 0, bytesAlreadyRead);

                startMsgOffset = 0;
                endDataOffset = bytesAlreadyRead;
            }
            // Reads at least the missing header bytes and at most up to the half-buffer limit.
            // Example: endDataOffset 100 with 4 bytes present: minimum 8, maximum 924.
            readMoreData(buf, endDataOffset, headerSize - bytesAlreadyRead, halfBufferSize
                            - endDataOffset);
        }

        try
        {
            // Work out what message we're reading
            msg = Message.createMessage(buf, startMsgOffset);

            // Check that the partner doesn't know more than this RI version
            int gMinor = msg.getGIOPMinor();
            // A peer using a newer GIOP minor than this ORB supports gets a MessageError
            // announcing the highest supported minor; the exception is then rethrown to the
            // reader.
            if (gMinor > orb.getMaxGIOPMinor())
                throw new GIOPVersionException(msg.getGIOPMajor() + "." + msg.getGIOPMinor());
        }
        catch (GIOPVersionException gve)
        {

            if (ORBRas.isTrcLogging) {
                ORBRas.orbTrcLogger.trace(8208L, this, "createInputStream:1116", gve.toString());
            }
            // Now send a MessageError
            // The version number we send is the highest minor we know about
            IIOPOutputStream errorOut = new IIOPOutputStream(orb, this);
            Message errorMessage = new MessageErrorMessage((byte) 1, orb.getMaxGIOPMinor());
            errorOut.setMessage(errorMessage);
            errorMessage.write(errorOut);
            // Sent as a one-way message, so no reply is awaited.
            send(errorOut, true);
            throw gve;
        }

        int msgSize = msg.getSize();

        // The size is compared with bytes counted from the header start, so it covers the whole
        // message including its header; anything under 12 cannot be valid.
        if (msgSize < headerSize) {
            throw new IOException("Invalid GIOP message size: " + msgSize);
        }

        // The first message fixes the GIOP version later used for sendCloseConnection.
        if (firstMessage) {
            GIOPMajor = msg.getGIOPMajor();
            GIOPMinor = msg.getGIOPMinor();
            firstMessage = false;
        }

        // The message cannot fit between startMsgOffset and the end of buf, so an array of exactly
        // msgSize is allocated and the bytes read so far are copied in. Example: buffer 2048,
        // start 1000, size 5000 gives a 5000-byte array.
        if (msgSize > (buf.length - startMsgOffset)) {
            // have to get a bigger buffer
            bigBuf = new byte[msgSize];
            System.arraycopy(buf, startMsgOffset, bigBuf, 0, bytesAlreadyRead);
        }

        if (msgSize > bytesAlreadyRead) {
            if (bigBuf == null)
            {
                // Over 80% of the way through or can't fit less than 20% of
                // buffer in now
                int upperReadLimit;
                // If the message would end past 80% of the read-ahead limit, only its remaining
                // bytes are read. Otherwise reading may continue up to the limit and pull in the
                // start of following messages. Example: start 0, size 100 is below 819.2, so up to
                // 1024 - endDataOffset bytes may be read.
                if (((startMsgOffset + msgSize) > (0.8 * halfBufferSize)))
                {
                    upperReadLimit = msgSize - bytesAlreadyRead; // don't read
                                                                 // more than msgSize
                }
                else
                    upperReadLimit = halfBufferSize - endDataOffset;
                readMoreData(buf, endDataOffset, msgSize - bytesAlreadyRead,
                                upperReadLimit);
            }
            else
                readMoreData(bigBuf, bytesAlreadyRead, msgSize - bytesAlreadyRead, msgSize - bytesAlreadyRead);
        }

        if (bigBuf == null) {
            in = createStreamObject(buf, startMsgOffset, msg);
            // The next message begins right after this one; any read-ahead bytes between here and
            // endDataOffset stay in buf for the next call.
            startMsgOffset = startMsgOffset + msgSize;
        }
        else {
            in = createStreamObject(bigBuf, 0, msg);
            // Every byte read from buf belonged to this message, so setting endDataOffset back to
            // startMsgOffset marks buf as holding no pending data.
            endDataOffset = startMsgOffset;
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "createInputStream:1184");

        return in;
    }

    /**
     * Wraps the message bytes in a stream type chosen by GIOP message type: a server request
     * object for Request, a client response for Reply, and a plain IIOPInputStream otherwise.
     * Unknown types throw INTERNAL.
     */
    private IIOPInputStream createStreamObject(byte[] buffer, int startOffset, Message msg)
                    throws Exception {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "createStreamObject:1199");

        switch (msg.getType()) {
        case 0: // Request
            ((RequestMessage) msg).setOrb(orb);
            ServerRequestImpl serverRequest = new ServerRequestImpl(this, buffer,
                            (RequestMessage) msg, startOffset);
            
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "createStreamObject:1214");
            return serverRequest;

        case 2: // CancelRequest
            // nothing extra to do
            break;
        case 3: // LocateRequest
            ((LocateRequestMessage) msg).setOrb(orb);
            break;

        case 4: // LocateReply
            // nothing extra to do
            break;

        case 1: // Reply
            ClientResponseImpl response = new ClientResponseImpl(this, buffer, (ReplyMessage) msg,
                            startOffset);
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "createStreamObject:1225");
            return response;

        case 5: // CloseConnection
            break;

        case 6: // MessageError
            break;
        
        case 7: // Fragment
            break;
        
        default:
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "createStreamObject:1252");
            throw new INTERNAL("Bad GIOP message type:0x" + Integer.toHexString(msg.getType()),
                            1229125000, CompletionStatus.COMPLETED_NO);
        }

        IIOPInputStream in = new IIOPInputStream(this, buffer, msg, startOffset);

        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "createStreamObject:1243");
        return in;
    }

    /**
     * Loops until at least minNum bytes arrive, asking each read for no more than the room left up
     * to maxNum. Example: min 12, max 1000: a read of 5 continues, a following read of 300 makes
     * 305 and stops.
     */
    private void readMoreData(byte[] useBuffer, int useOffset, int minNum, int maxNum)
                    throws IOException {
        int bytesRead = 0;
        int totalBytes = 0;

        // BE CAREFUL: We could be trying to read way off the end
        // of one buffer and wouldn't realise if we just used the per-connection
        // global buf and didn't check what buffer was passed to us and
        // compensate accordingly !!

        while (totalBytes < maxNum) {
            // Reset for each read call, so socket errors are counted per read, not per whole
            // operation.
            int exceptionCount = 0;

            for (;;) {
                try {
                    bytesRead = inputStream.read(useBuffer, useOffset + totalBytes, maxNum
                                    - totalBytes);
                    break;
                }
                catch (SocketException se) {
                    // The post-increment lets counts 0 to 4 retry, so a sixth consecutive
                    // SocketException in one read is rethrown.
                    if (exceptionCount++ < 5) {
                        continue;
                    }
                    throw se;
                }
            }

            // A negative count is end of stream; it is turned into an IOException, which the
            // reader loop handles by purging the connection.
            if (bytesRead < 0) {
                throw new IOException("bytesRead < 0");
            }

            totalBytes = totalBytes + bytesRead;
            if (totalBytes < minNum) {
                continue;
            }
            break;
        }

        // Offsets track only the shared buf; reads into a separate exact-size array leave them
        // unchanged.
        if (useBuffer == buf) {
            endDataOffset = endDataOffset + totalBytes;
            bytesAlreadyRead = bytesAlreadyRead + totalBytes;
        }
    }

    /**
     * Runs on the reader thread and routes one parsed message. The processingInput flag keeps
     * isBusy true while it runs.
     */
    void processInput(IIOPInputStream in) {
        
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "processInput:1317");
        setProcessingInput(true);

        Message msg = (Message) in.getMessage();
        int msgType = msg.getType();
        Integer requestId = new Integer(msg.getRequestId());

        // The queue for a fragmented message is created before dispatch, so fragments that follow
        // already find it in the table.
        if (msgType != 7) { // not a Fragment
            if (msg.isFragmentToFollow()) {
                LinkedList frags = new LinkedList();
                fragments.put(requestId, frags);
            }
        }

        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "processInput:1338", 
                    "messageType=" + msg.getTypeName());

        switch (msgType) {
        case 1: // Reply
        case 4: { // LocateReply
            OutCallDesc call = (OutCallDesc) out_calls.get(requestId);

            // A waiting caller gets the reply exactly once; setReceived marks it so a repeat with
            // the same ID takes the else branch instead.
            if ((call != null) && (!call.alreadyReceived())) {
                call.setReceived();

                synchronized (this) {
                    call.complete(in);
                }
            }
            else {
                // No caller can take this reply, so if its fragment queue exists, a system
                // exception or user exception ID is pushed to the head. The next getNextFragment
                // call then throws instead of returning data.
                LinkedList frags = (LinkedList) fragments.get(requestId);

                if (frags != null) {
                    synchronized (frags) {
                        if (msgType == 1) {
                            ReplyMessage replyMessage = (ReplyMessage) msg;
                            if (replyMessage.getReplyStatus() == 2) { // SYSTEM_EXCEPTION
                                frags.addFirst(replyMessage.getSystemException());
                            }
                            else if (replyMessage.getReplyStatus() == 1) { // USER_EXCEPTION
                                frags.addFirst(replyMessage.getExceptionId());
                            }
                        }
                        else if (msgType == 4) {
                            LocateReplyMessage locateReplyMessage = (LocateReplyMessage) msg;
                            if (locateReplyMessage.getLocateReplyStatus() == 4) { // LOC_SYSTEM_EXCEPTION
                                frags.addFirst(locateReplyMessage.getSystemException());
                            }
                        }
                        frags.notify();
                    }
                }
            }
            break;
        }

        case 0: // Request
        case 3: // LocateRequest
            // Requests run on a pool thread via a work unit that reaches doWork, so the reader
            // thread returns at once to read the next message.
            WorkUnitImpl unit = new WorkUnitImpl(server.getRequestHandler(), this, in);

            orb.getThreadPool().startWorkerThread(unit);

            break;

        case 2: { // CancelRequest
            // Pushing the cancel sentinel to the head makes a worker waiting for this request's
            // fragments stop with CancelRequestException.
            LinkedList frags = (LinkedList) fragments.get(requestId);

            if (frags != null) {
                synchronized (frags) {
                    frags.addFirst(CANCEL_REQUEST);
                    frags.notify();
                }
            }

            break;
        }

        case 5: // CloseConnection
            // The peer closed the connection: purge reason 2 fails outstanding calls with
            // COMPLETED_NO.
            purge_calls(2);
            break;

        case 7: // Fragment
            LinkedList frags = (LinkedList) fragments.get(requestId);
            if (frags != null) {
                synchronized (frags) {
                    // Fragments are appended in arrival order; after the last one END_FRAG
                    // follows, so getNextFragment knows when to drop the table entry.
                    frags.add(in);
                    // Add FIN obj if this is the last fragment
                    if (!msg.isFragmentToFollow())
                        frags.add(END_FRAG);
                    frags.notify();
                }
            }
            else {
                // Orphaned fragment: its request is no longer being
                // received, so it has been read from the socket and is
                // ignored.
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(4112L, this, "processInput:1442",
                                    "Ignoring orphaned fragment (reqId=" + requestId + ")");
            }
            break;

        default:
            // Any other type, such as MessageError, aborts the connection with reason 1
            // (COMPLETED_MAYBE).
            purge_calls(1);
            break;
        }

        setProcessingInput(false);
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "processInput:1463");
    }

    /**
     * Fails everything waiting on this connection and closes it. Reason 2 means the peer closed it
     * (COMPLETED_NO); any other reason is an abort (COMPLETED_MAYBE). Synchronized, so concurrent
     * purges run one after the other.
     */
    private synchronized void purge_calls(int reason) {
        int minor;
        CompletionStatus completed;
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "purge_calls:1481",
                            "reason=" + reason + " connection state is " + state);

        // Once the state is ABORT, CLOSE_RECVD or CLOSED, nothing is failed again; the state just
        // becomes CLOSED. A connection marked by abortConnection therefore skips the waiter
        // cleanup.
        if ((state == ABORT) || (state == CLOSE_RECVD) || (state == CLOSED)) {
            if (state != CLOSED)
                setState(CLOSED);

            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "purge_calls:1503");
            return;
        }

        if (reason == 2) {
            setState(CLOSE_RECVD);
            minor = 1229124357;
            completed = CompletionStatus.COMPLETED_NO;
        }
        else {
            setState(ABORT);
            minor = 1229124358;
            completed = CompletionStatus.COMPLETED_MAYBE;
        }

        COMM_FAILURE exception = new COMM_FAILURE("purge_calls:1524" +
                " reason=" + reason + " state=" + state, minor, completed);

        // Each pending caller is completed with the shared COMM_FAILURE, which send rethrows.
        Enumeration elements = out_calls.elements();

        while (elements.hasMoreElements()) {
            OutCallDesc call = (OutCallDesc) elements.nextElement();

            call.exception(exception);
        }

        // Each fragment queue gets the exception at its head, so a worker blocked in
        // getNextFragment wakes and throws it; the table entries themselves are not removed here.
        elements = fragments.elements();

        while (elements.hasMoreElements()) {
            LinkedList frag = (LinkedList) elements.nextElement();
            synchronized (frag) {
                frag.addFirst(exception);
                frag.notify();
            }
        }

        out_calls.clear();

        // The transport is detached, so later sends fail in checkEstablished, which sees the
        // CLOSED state set below.
        if (transportConnection != null) {
            transportConnection.removeConnection();
            transportConnection = null;
        }

        setState(CLOSED);
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "purge_calls:1568");
    }

    /**
     * Must run before any send: moving to ESTABLISHED wakes threads blocked in checkEstablished or
     * isClosed.
     */
    public void setStreams(InputStream in, OutputStream out, TransportConnection theTc) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "setStreams:1590", 
                    "setting streams into " + this + " TransportConnection's connection parameters are:" +
                    theTc.getConnectionParameterString());
        inputStream = in;
        outputStream = out;
        transportConnection = theTc;
        setState(ESTABLISHED);
    }

    public void abortConnection() {
        setState(ABORT);
    }

    public void delete() {
        delete(1);
    }

    /**
     * Detaches the transport without changing state.
     */
    void delete(int connectionStatus) {
        if (transportConnection != null) {
            transportConnection.removeConnection();
            transportConnection = null;
        }
    }

    public IIOPInputStream invoke(IIOPOutputStream out) throws SystemException {
        return send(out, false);
    }

    /**
     * Registers a waiter, writes the message, and unless it is one-way blocks until the reader
     * delivers a reply or an exception. The optional request or locate timeout bounds the wait.
     * The waiter is always removed in finally.
     */
    public IIOPInputStream send(IIOPOutputStream iiopOutputStream, boolean isOneWay) {
        IIOPInputStream iiopInputStream = null;
        newConnection = false;
        Message outMsg = (Message) iiopOutputStream.getMessage();
        int requestId = outMsg.getRequestId();
        int outMsgType = outMsg.getType();
        SystemException exception = null;
        Message inMsg;
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(8196L, this, "send:1676", 
                    "reqID=" + requestId + " type=" + outMsg.getTypeName());

        try {
            OutCallDesc desc = null;
            // A trailing fragment reuses the waiter that sendFragment registered for the first
            // part of the request.
            if (outMsgType == 7) // Fragment
                desc = (OutCallDesc) out_calls.get(new Integer(requestId));
            else {
                desc = new OutCallDesc();
                out_calls.put(new Integer(requestId), desc);
            }

            // Registration comes first, so if this throws TRANSIENT the finally block still
            // removes the new entry.
            checkEstablished();

            transportConnection.preWrite(!isOneWay);

            try {
                iiopOutputStream.writeTo(outputStream);
                iiopOutputStream.lastFragSent(); // ok now turn off the 'we are
                                                 // fragmenting' flag
                outputStream.flush();
            }
            catch (IOException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "send:1700", e);
                // FAILING is not an early-return state in purge_calls, so the purge goes on to
                // fail every other outstanding call on this connection.
                setState(FAILING);
                purge_calls(1);
                throw new COMM_FAILURE(e.toString(), 1229124368,
                                CompletionStatus.COMPLETED_NO);
            }

            // One-way calls return null at once; the finally block drops the waiter that was never
            // needed.
            if (isOneWay) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.exit(8196L, this, "send:1713", 
                            "reqID=" + requestId + ":one-way");
                // it was a one-way message.
                return null;
            }

            transportConnection.preReply();

            long timeLeft = 0;
            long now;
            int requestTimeout;
            if (iiopOutputStream.getMessage() instanceof LocateRequestMessage)
            {
                requestTimeout = orb.getLocateRequestTimeout();
            }
            else
            {
                requestTimeout = orb.getRequestTimeout();
            }
            // A zero timeout means wait without limit; interrupts end the wait only when the ORB
            // allows user interrupts.
            if (0 == requestTimeout) {
                /*
                 * If there is no timeout, use the more primitive wait.
                 */
                while (true) {
                    if ((iiopInputStream = desc.getStream()) != null) {
                        break;
                    }
                    if ((exception = desc.getException()) != null) {
                        break;
                    }
                    try {
                        desc.waitForResponse();
                    }
                    catch (InterruptedException e) {
                        if (orb.getAllowUserInterrupt()) {
                            throw new NO_RESPONSE("Request " + requestId + " interrupted by user",
                                            1229126403,
                                            CompletionStatus.COMPLETED_MAYBE);
                        }
                        else if (ORBRas.isTrcLogging) {
                            ORBRas.orbTrcLogger.trace(8208L, this, "send:1758",
                                            "Request " + requestId + " wait interrupted");
                            continue;
                        }
                    }
                }
            }
            else {
                /*
                 * A timeout is required.
                 */

                timeLeft = requestTimeout;
                // Example: a 5000 ms timeout started at T has deadline T+5000; a wakeup at T+2000
                // without a reply leaves 3000 ms, and when none is left NO_RESPONSE is thrown.
                long deadline = System.currentTimeMillis() + timeLeft;

                while (true) {
                    if ((iiopInputStream = desc.getStream()) != null) {
                        break;
                    }
                    if ((exception = desc.getException()) != null) {
                        break;
                    }
                    if (timeLeft <= 0) {
                        throw new NO_RESPONSE("Request " + requestId + " timed out",
                                        1229126401,
                                        CompletionStatus.COMPLETED_MAYBE);
                    }
                    try {
                        desc.waitForResponse(timeLeft);
                    }
                    catch (InterruptedException e) {
                        if (orb.getAllowUserInterrupt()) {
                            throw new NO_RESPONSE("Request " + requestId + " interrupted by user",
                                            1229126403,
                                            CompletionStatus.COMPLETED_MAYBE);
                        }
                        else if (ORBRas.isTrcLogging) {
                            ORBRas.orbTrcLogger.trace(8208L, this, "send:1797",
                                            "Request " + requestId + " timer interrupted");
                        }
                    }

                    now = System.currentTimeMillis();
                    timeLeft = deadline - now;
                }
            }

            // An exception set on the waiter, usually the COMM_FAILURE from purge_calls, is
            // rethrown to the caller.
            if (exception != null) {
                ORBRas.orbTrcLogger.exception(4104L, this, "send:1811", 
                        exception);
                throw exception;
            }
        } finally {
            out_calls.remove(new Integer(requestId));
        }
        

        inMsg = (Message) iiopInputStream.getMessage();

        // read the rest of the fragments.
        if (inMsg.isFragmentToFollow()) {
            // A reply with more fragments to come reads the rest of its body from the stream
            // before it is returned.
            inMsg.read(iiopInputStream);
            if (iiopInputStream.isFirstFragment())
                iiopInputStream.logCommTrace();
        }

        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(8196L, this, "send:1834", 
                     "reqID=" + requestId + " type=" + inMsg.getTypeName());

        return iiopInputStream;
    }

    /**
     * Sends a Request or LocateRequest in parts, or a CancelRequest. Only the first part registers
     * a waiter, which is stored on the stream so later parts can check whether the connection
     * failed meanwhile.
     */
    public void sendFragment(IIOPOutputStream out, int requestId, int msgType, boolean isFragment)
                    throws Exception {
        newConnection = false;
        checkEstablished();

        try {

            synchronized (this) {
                // Cancelling drops the waiter, so a reply that arrives later has no caller to
                // complete.
                if (msgType == 2) { // CancelRequest
                    // Remove call from out_calls Hashtable
                    out_calls.remove(new Integer(requestId));
                }
                else if ((msgType == 0) || (msgType == 3)) { // Request or LocateRequest
                    OutCallDesc desc;

                    // The call is registered with the first part only
                    if (!isFragment) {
                        desc = new OutCallDesc();
                        out_calls.put(new Integer(requestId), desc);
                        out.setCall(desc);
                    }
                    else
                        desc = out.getCall();

                    // An exception already on the waiter means the connection was purged, so the
                    // remaining parts are not written.
                    SystemException exception = desc.getException();

                    if (exception != null) {
                        ORBRas.orbTrcLogger.exception(4104L, this,
                                        "sendFragment:1878", 
                                        exception);
                        throw exception;
                    }
                }
            }

            transportConnection.preWrite(false);

            out.writeTo(outputStream);
            outputStream.flush();
        }
        catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "sendFragment:1891", 
                                          e);
            // Any failure removes the waiter so the request does not keep the connection busy.
            out_calls.remove(new Integer(requestId));
            throw e;
        }
    }

    public void sendReply(com.ibm.CORBA.iiop.CDROutputStream out) throws Exception {
        checkEstablished();

        try {
            transportConnection.preWrite(false);
            out.writeTo(outputStream);
            outputStream.flush();
        }
        catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "sendReply:1923", 
                                          e);
            throw e;
        }
    }

    /**
     * Blocks until the next queued item for the request arrives, honouring fragTimeout. Sentinels
     * and exceptions are turned into throws, and the table entry is dropped when the last fragment
     * is taken. Example: [f1, f2, END_FRAG] returns f1, then f2, and taking f2 leaves only
     * END_FRAG, so the entry is removed.
     */
    public CDRInputStream getNextFragment(int requestId, int offset) {
        CDRInputStream in = null;
        LinkedList frags = null;

        long timeLeft = fragTimeout;
        long now;
        long deadline = System.currentTimeMillis() + timeLeft;

        Integer reqId = new Integer(requestId);

        while (true) {
            if (fragments != null) // competing thread may have already
                                    // deleted
            {
                if (frags == null) {
                    Object o = fragments.get(reqId);

                    // No queue means no fragment was announced for this request, so reading
                    // further is past the end of the data.
                    if (o == null) {
                        throw new MARSHAL("Request " + requestId
                                        + ":read beyond end of data. No fragments available.",
                                        1229125825, CompletionStatus.COMPLETED_MAYBE);
                    }

                    frags = (LinkedList) o;
                }
            }

            synchronized (frags) {
                if ((frags == null) || frags.isEmpty()) {
                    try {
                        if (fragTimeout == 0)
                            frags.wait();
                        else {
                            // On timeout the entry is removed, so fragments arriving later are
                            // dropped as orphans by processInput.
                            if (timeLeft <= 0) {
                                fragments.remove(reqId);
                                throw new NO_RESPONSE("Request " + requestId + ":fragment timed out", 
                                        1229126402, CompletionStatus.COMPLETED_NO);
                            }
                            frags.wait(timeLeft);
                        }
                    }
                    catch (InterruptedException e) {
                    }

                    // Recomputed after every wakeup, so spurious or interrupted wakeups still
                    // count against the one deadline.
                    now = System.currentTimeMillis();
                    timeLeft = deadline - now;

                    // When fragment arrives, try again
                    continue;
                }

                Object fragment = frags.removeFirst();

                if (fragment == CANCEL_REQUEST) {
                    fragments.remove(reqId);

                    throw new CancelRequestException();
                }

                if (fragment instanceof SystemException) {
                    fragments.remove(reqId);
                    throw (SystemException) fragment;
                }

                // A String is a user exception ID pushed by processInput; it reaches the reader as
                // UNKNOWN.
                if (fragment instanceof String) {
                    fragments.remove(reqId);
                    throw new UNKNOWN((String) fragment, 
                            1229127326, CompletionStatus.COMPLETED_MAYBE);
                }

                if ((frags.size() == 1) && (frags.getFirst() == END_FRAG)) {
                    // We've read the last one, so remove the fragments
                    // Hashtable entry

                    fragments.remove(reqId);
                }

                in = (CDRInputStream) fragment;
            }

            return in;
        }
    }

    /**
     * Resolves the CodeBase proxy for an IOR through the shared static cache, narrowing a
     * stringified reference on a miss. Two threads missing at once may both narrow and store.
     */
    private static CodeBase getCodeBase(ORB orb, IOR ior) {
        if (ior == null) {
            throw new MARSHAL("Can't get codebase for null IOR", 
                    1229125802, CompletionStatus.COMPLETED_NO);
        }

        CodeBase cb = (CodeBase) cbs.get(ior);

        if (cb != null) {
            return cb;
        }

        cb = CodeBaseHelper.narrow(orb.string_to_object(ior.stringify()));
        cbs.put(ior, cb);

        return cb;
    }

    public String getImplementation(String id) {
        // These three lookups always throw INTERNAL after tracing; codebase queries go through
        // getFVDCodeBase instead.
        INTERNAL e = new INTERNAL(thisClassName
                + ".getImplementation no longer in use",
                1229125056,
                CompletionStatus.COMPLETED_MAYBE);
        ORBRas.orbTrcLogger.exception(4104L, thisClassName, 
                        "getImplementation:2033", e);
        throw e;
    } // getImplementation

    public FullValueDescription getFVD(String id) {

        INTERNAL e = new INTERNAL(thisClassName + ".getFVD no longer in use",
                1229125057, CompletionStatus.COMPLETED_MAYBE);
        ORBRas.orbTrcLogger.exception(4104L, thisClassName, 
                        "getFVD:2049", e);
        throw e;
    } // getFVD

    public String[] getBases(String id) {
        INTERNAL e = new INTERNAL(thisClassName + ".getBases no longer in use",
                1229125058, CompletionStatus.COMPLETED_MAYBE);
        ORBRas.orbTrcLogger.exception(4104L, thisClassName,
                        "getBases:2064", e);
        throw e;
    } // getBases

    /**
     * Frames CloseConnection with the GIOP version of the first message read; a write failure is
     * traced only, so cleanUp goes on.
     */
    private void sendCloseConnection() {
        Message message = new Message(GIOPMajor, GIOPMinor);
        message.setType(5); // CloseConnection
        IIOPOutputStream out = (IIOPOutputStream) orb.newOutputStream(this, GIOPMajor, GIOPMinor);
        message.write(out);
        out.setMessage(message);
        try {
            transportConnection.preWrite(false);
            out.writeTo(outputStream);
            outputStream.flush();
        }
        catch (IOException ex) {
            ORBRas.orbTrcLogger.exception(4104L, this, "sendCloseConnection:2092", ex);
        }
    }

    public boolean isBusy() {
        // Any pending input processing, active request, waiting call, or a connection never yet
        // used counts as busy.
        return (isProcessingInput() || (requestCount > 0) || (out_calls.size() > 0) || newConnection);
    }

    /**
     * Closes an idle connection. Servers first send CloseConnection and enter CLOSE_SENT, which
     * still lets purge_calls run through to CLOSED. The codebase profile is unbound and all cached
     * context lists are dropped so they are not reused.
     */
    public synchronized void cleanUp() throws Exception {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.trace(4112L, this, "cleanUp:2131",
                                      "cleaning up " + this);

        // Unlike isBusy, this test ignores newConnection, so a never-used connection can still be
        // cleaned up.
        if ((isProcessingInput()) || requestCount > 0 || out_calls.size() > 0) {
            throw new Exception("Connection is busy");
        }

        try {
            if (isServer) {
                sendCloseConnection();
                setState(CLOSE_SENT);
            }

            purge_calls(2);
        }
        catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "cleanUp:2154", e);
            // squelch this exception. We dont care if we failed in trying to
            // gracefully close a connection
        }

        if ((codeBaseServerIOR != null)
                        && (codeBaseServerIOR.getProfile() instanceof com.ibm.rmi.Profile)) {
            ((com.ibm.rmi.Profile) codeBaseServerIOR.getProfile()).setConnection(null);
        }

        codeBaseServerIOR = null;

        requestContexts = null;
        replyContexts = null;
        connectionContexts = null;
    }

    /**
     * Each call must be matched by one requestEnds; respondTo pairs them on every path after it
     * starts counting.
     */
    public synchronized void requestBegins() {
        if (pmiServer != null)
            pmiServer.newRequest();
            
        requestCount++;
    }

    public synchronized void requestEnds() {
        if (pmiServer != null)
            pmiServer.requestCompleted();

        requestCount--;
    }

    public boolean isClosed() {
        // Blocks while the connection is still opening, so a request arriving before setStreams is
        // not judged closed too early.
        waitForStateChange(OPENING);

        return state != ESTABLISHED;
    }

    /**
     * Pool-thread entry for one inbound request. Whatever respondTo does, the request's leftover
     * fragment queue is dropped and the reply stream is released and closed.
     */
    public void doWork(RequestHandler rq, IIOPInputStream in) {
        IIOPOutputStream out = null;
        try {
            out = respondTo(rq, in);
        } finally {
            Integer requestId = new Integer(((Message) in.getMessage()).getRequestId());
            if (fragments.containsKey(requestId)) {
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.trace(4112L, this, "doWork:2229",
                            "Cleaning up fragments (reqId=" + requestId + ")");
                fragments.remove(requestId);
            }
            
            if (out != null) {
                try {
                    out.releaseBuffer();
                    out.close();
                } catch (IOException e) {
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.exception(4104L, this, "doWork:2245", e);
                }
            }
        }
    }

    /**
     * Reads any remaining fragments, then handles the request by type. It may answer with an
     * addressing-mode reply, an LSD forward, the handler's result or a system-exception reply, and
     * then sends it. Returns the reply stream, or null when nothing was sent.
     */
    public IIOPOutputStream respondTo(RequestHandler rq, IIOPInputStream in) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "respondTo:2265", 
                    getConnectionString());
        IIOPOutputStream out = null;

        Message msg = (Message) in.getMessage();

        // The full request body must be assembled before dispatch; a cancel while fragments are
        // still being collected ends here, before requestCount was raised.
        if ((msg.getType() == 7) || (msg.isFragmentToFollow())) {
            try {
                msg.read(in);

                if (in.isFirstFragment())
                    in.logCommTrace();
            }
            catch (CancelRequestException e) {
                if (ORBRas.isTrcLogging) {
                    ORBRas.orbTrcLogger.trace(4112L, this, "respondTo:2288", 
                                              "REQUEST CANCELLED");
                }
                if (ORBRas.isTrcLogging)
                    ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2295");
                return out; // request cancelled
            }
        }

        requestBegins();

        newConnection = false;

        // If the connection closed while the request waited, no reply is attempted.
        if (isClosed()) {
            requestEnds();
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2315");
            return out;
        }

        switch (msg.getType()) {

        case 0: { // Request
            ServerRequestImpl sri = (ServerRequestImpl) in;

            sri.runInterceptors();
            
            // The request's addressing form is not the one this connection needs, so a
            // NEEDS_ADDRESSING_MODE reply names the wanted disposition.
            if (((RequestMessage) msg).needsReAddressing()) {
                out = sri.createNeedsAddressingMode(
                    this.addressingDisposition);
            } else { 
                try {
                    // Should we over-ride the call and say what the remote address is?
                    if (!sri.hasException() && this.lsdPlugin != null){
                        IOR lsdForward = null;
                        // The LSD plugin may redirect the caller to a direct IOR based on the
                        // object key and the client's address; newer plugins take the key object,
                        // older ones its bytes.
                        if (lsdPlugin instanceof LSDPlugin_02)
                            lsdForward = 
                                    ((LSDPlugin_02) lsdPlugin).getDirectIOR(((RequestMessage)msg).getObjectKeyObject(), 
                                            transportConnection.getRemoteHost(), transportConnection.getRemotePort());
                        else
                            lsdForward = lsdPlugin.getDirectIOR(((RequestMessage)msg).getObjectKeyObject().getBytes(),
                                     transportConnection.getRemoteHost(), transportConnection.getRemotePort());
                        // A forward reply (status 3) is sent instead of running the handler; the
                        // break leads to the shared sendReply step.
                        if (lsdForward != null){
                            ReplyMessage replyMessage = new ReplyMessage(
                                    null, msg.getRequestId(), 3, // LOCATION_FORWARD
                                    msg.getGIOPMajor(), msg.getGIOPMinor());
                            out = new ServerResponseImpl(sri, replyMessage, lsdForward, true);
                            break;
                        }
                    }
                
                    // Now get the request handler to process the request
                    out = rq.process(sri);
    
                    // One-way requests send no reply, so counting ends here.
                    if (sri.isOneWay()) {
                        requestEnds();
                        if (ORBRas.isTrcLogging)
                            ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2385");
                        return out;
                    }
                }
                catch (CancelRequestException cre) {
                    // create some dummy exception response
                    sri.createDummyExceptionResponse(new TRANSIENT("Request Cancelled",
                                    1330446339, 
                                    CompletionStatus.COMPLETED_NO));
                    // Cancelled while running: the method returns without reaching sendReply.
                    requestEnds();
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2405", "REQUEST CANCELLED");
                    return out;
                }
                catch (SystemException ex) {
                    // The handler's system exception becomes an exception reply, built only if the
                    // connection is still open.
                    ORBRas.orbTrcLogger.exception(4104L, this, "respondTo:2415", ex);
                    try {
                        if (!isClosed())
                        {
                            out = sri.createSystemExceptionResponse(ex);
                        }
                    }
                    catch (Exception e) {
                        ORBRas.orbTrcLogger.exception(4104L, this, "respondTo:2427", e);
                        requestEnds();
                        return out;
                    }
                }
                catch (ThreadDeath td) {
                    // ThreadDeath is rethrown before the Throwable handler below can turn it into
                    // a reply.
                    throw td;
                }
                catch (Throwable ex) {
                    ORBRas.orbTrcLogger.trace(4104L, this,
                                "respondTo:2441", 
                                "Caught an unknown Throwable, marshal SystemException back to client", ex);
                    // Any other throwable goes back to the client as UNKNOWN with COMPLETED_MAYBE.
                    UNKNOWN uex = new UNKNOWN(ex.toString(), 
                            1229127299, CompletionStatus.COMPLETED_MAYBE);
                    try {
                        if (!isClosed())
                        {
                            out = sri.createSystemExceptionResponse(uex);
                        }
                    }
                    catch (Exception e) {
                        ORBRas.orbTrcLogger.exception(4104L, this, "respondTo:2462", e);
                        requestEnds();
                        return out;
                    }
                }
            }
        } break;

        case 2: // CancelRequest
            requestEnds();
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2485");
            // No reply is ever sent for a CancelRequest.
            return out; // no reply is sent for a cancel request

        case 3: // LocateRequest
            out = doLocateRequestWork(rq, in, msg);
            break;

        default:
            requestEnds();
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2500");
            return out;
        }

        try {
            // After a reply that carried the initial contexts reaches a partner that caches them,
            // the post-initial flag makes getServiceContextReplyList return null for later
            // replies.
            sendReply(out);
            requestEnds();
            out.releaseBuffer();
            if ((out instanceof ServerResponseImpl)
                            && PartnerVersionUtil.requestContextsAreCached(
                                            partnerMajor, partnerMinor, partnerExtended)
                            && ((ServerResponseImpl) out).replyHasInitialContexts())
                setPostInitialReplyContexts();
        }
        catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "respondTo:2527", e);
            requestEnds();
            return out;
        }

        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "respondTo:2538");
        return out;
    }

    /**
     * Builds the LocateReply for a LocateRequest. It asks for re-addressing when needed; otherwise
     * it asks the LSD plugin and then the handler, giving OBJECT_HERE for no IOR, OBJECT_FORWARD
     * with one, or an exception status on failure.
     */
    private IIOPOutputStream doLocateRequestWork(RequestHandler rq, IIOPInputStream in, Message msg) {
        IOR ior = null;
        SystemException exception = null;
        IIOPOutputStream out;
        LocateReplyMessage reply;
        LocateRequestMessage locateRequestMsg = (LocateRequestMessage) msg;
        
        int requestId = msg.getRequestId();
        if (locateRequestMsg.needsReAddressing())
        {
            reply = new LocateReplyMessage(requestId, 5, // LOC_NEEDS_ADDRESSING_MODE
                msg.getGIOPMajor(), msg.getGIOPMinor());
        } else {
            try {
                if (this.lsdPlugin != null){
                    if (lsdPlugin instanceof LSDPlugin_02) {
                        ior = ((LSDPlugin_02) lsdPlugin).getDirectIOR(locateRequestMsg.getObjectKeyObject(), 
                            transportConnection.getRemoteHost(), transportConnection.getRemotePort());
                    } else {
                        ior = lsdPlugin.getDirectIOR(locateRequestMsg.getObjectKeyObject().getBytes(),
                             transportConnection.getRemoteHost(), transportConnection.getRemotePort());
                    }
                }
                // The handler is consulted only when the LSD plugin is absent or gives no forward.
                if (ior == null){
                    ior = rq.locate(locateRequestMsg.getObjectKeyObject());
                }

                if (ior == null) {
                    reply = new LocateReplyMessage(requestId, 1, // OBJECT_HERE
                                                msg.getGIOPMajor(), msg.getGIOPMinor());
                } else {
                    reply = new LocateReplyMessage(requestId, 2, // OBJECT_FORWARD
                                                msg.getGIOPMajor(), msg.getGIOPMinor());
                }
            } catch (Exception ex) {
                ORBRas.orbTrcLogger.exception(4104L, this, "doLocateRequestWork:2610", 
                                              ex);
                
                // If a system exception (i.e. OBJECT_NOT_EXIST or TRANSIENT),
                // is thrown, we need to send that back rather than an UNKNOWN.
                // However, system exceptions were not allowed in GIOP 1.1
                // or earlier.
                if( ( ex instanceof SystemException )
                        && ( !msg.preGIOP12() ) ) {
                    // Only GIOP 1.2 and later may carry LOC_SYSTEM_EXCEPTION; older peers and
                    // non-system exceptions get UNKNOWN_OBJECT instead.
                    exception = (SystemException) ex;
                    reply = new LocateReplyMessage(requestId,
                                                   4, // LOC_SYSTEM_EXCEPTION
                                                   msg.getGIOPMajor(),
                                                   msg.getGIOPMinor());
                }
                else {
                    reply = new LocateReplyMessage(requestId,
                                                   0, // UNKNOWN_OBJECT
                                                   msg.getGIOPMajor(), msg.getGIOPMinor());
                }
            }
        }

        // The reply uses the request's own GIOP version, not the version recorded for the
        // connection.
        out = new IIOPOutputStream(in.getConnection().getORB(), in.getConnection(),
            msg.getGIOPMajor(), msg.getGIOPMinor());

        reply.write(out);
        out.setMessage(reply);

        // The body after the header depends on status: the system exception, the wanted addressing
        // disposition, or the forward IOR; OBJECT_HERE and UNKNOWN_OBJECT carry none. _locate
        // reads these same shapes on the client side.
        if (exception != null) {
            Utility.writeSystemException(exception, out);
        }
        else if(locateRequestMsg.needsReAddressing()) {
            out.write_short(addressingDisposition);
        }
        else if (ior != null) {
            ior.write(out);
        }

        return out;
    }

    /**
     * One reader cycle: read a message and dispatch it. A read IOException purges the connection
     * and returns normally. Other exceptions and errors purge and are rethrown, with ThreadDeath
     * passed straight through.
     */
    public void doReaderWorkOnce() throws Exception {
        try {
        	IIOPInputStream in = null;
        	try
        	{
        		in = createInputStream();
        	} catch (IOException ex) {
        		if (ORBRas.isTrcLogging)
        		{
        			ORBRas.orbTrcLogger.trace(8208L, this, "doReaderWorkOnce:2684", 
        					"IOException [" + ex + "]" +
        					" for " + this
        					);
        		}
        		else {
                    // This timeout trace is written only when general trace logging is off.
                    if (ex instanceof SocketTimeoutException) {
                        ORBRas.orbTrcLogger.trace(8200L, this, "doReaderWorkOnce:2691", 
                                "SocketTimeoutException [" + ex + "]" +
                                " for " + this
                                );
                    }
                }
        		purge_calls(1); // the connection can no longer be read from
        	}
        	if (in != null) {
        		processInput(in);
        	}

        } catch (ThreadDeath td) {
            // allow a thread death to continue
            throw td;
        } catch (Error ex) {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.trace(4104L, this, "doReaderWorkOnce:2716",
                                ex.toString(), ex);
            // A failure while purging is swallowed so the original error is the one rethrown.
            try { purge_calls(1); } catch (Throwable thr) {}
            throw ex;
        } catch (Exception ex) {
            if (ORBRas.isTrcLogging)
                ORBRas.orbTrcLogger.exception(4104L, this, "doReaderWorkOnce:2733",
                                ex);
            try { purge_calls(1); } catch (Throwable thr) {}
            throw ex;
        }

    }

    public  String toString() {
        StringBuffer sbuf = new StringBuffer(); 
        sbuf.append(this.getClass().getName());
        sbuf.append('@');
        sbuf.append(Integer.toHexString(hashCode()));
        sbuf.append(" timeStamp=" + timeStamp);
        sbuf.append(" isServer=" + isServer);
        sbuf.append(" state=" + state);
        sbuf.append(" transportConnection=" + transportConnection);
        return sbuf.toString();
    }

    /**
     * Waits out OPENING; any state other than ESTABLISHED then fails with TRANSIENT and
     * COMPLETED_NO.
     */
    private void checkEstablished() {
        waitForStateChange(OPENING);
        if (state != ESTABLISHED) {

            throw new TRANSIENT("Connection state: " + state,
                            1229124359,
                            CompletionStatus.COMPLETED_NO);
        }
    }

    public TransportConnection getTransportConnection() {
        checkEstablished();
        return transportConnection;
    }

    public void setConnectionKey(ConnectionKey newKey) {
        connKey = newKey;
    }

    public ConnectionKey getConnectionKey() {
        return connKey;
    }

    /**
     * Obtain the connection parameter string of the associated
     * TransportConnection that this Connection is associated with.
     * 
     * <code>String</code>
     */
    public String getConnectionParameterString() {
        checkEstablished();
        // delete can clear transportConnection without changing state, so an established
        // connection may still have no transport; an empty string is returned then.
        if (transportConnection != null) {
            return transportConnection.getConnectionParameterString();
        } else {
            return "";
        }
    }

    public Object getConnectionData() {
        checkEstablished();
        if (transportConnection != null) {
            return transportConnection.getConnectionData();
        } else {
            return null;
        }
    }

    // get the connection string for this connection. The string is a
    // concatenation of the ORB load time, the ORB instance number and the
    // transport connection parameter string.
    private String getConnectionString() {
        // Built once and cached. It calls getConnectionParameterString, so the first call blocks
        // until the connection leaves OPENING and throws TRANSIENT if it never became established.
        if (connectionString == null) {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append("P=")
                .append(ORB.orbLoadTime)
                .append(":")
                .append("O=")
                .append(orb.thisInstanceNumber)
                .append(":");
            sbuf.append(getConnectionParameterString());
            connectionString = sbuf.toString();
        }
        return connectionString;
    }

    /**
     * Synchronized so the reader thread's updates are visible to threads calling isBusy or
     * cleanUp.
     */
    private synchronized boolean isProcessingInput() {
        return processingInput;
    }

    private synchronized void setProcessingInput(boolean processing) {
        processingInput = processing;
    }
}
