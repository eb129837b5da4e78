/*
 * Fetches value type descriptions, base ids and code base locations from the sending ORB's
 * CodeBase object through a stub. createFVDCodeBaseDelegate binds a new instance to the client
 * subcontract for the IOR. Each query then goes through call, which marshals one string or string
 * sequence, invokes, and repeats on remarshal. meta caches descriptions by repository id, so
 * repeated lookups send no request, and metas resolves each id through it; bases, implementation
 * and implementations send a request on every call. Every reply stream is released in a finally
 * block once it has been read.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.IOR;
import com.ibm.CORBA.ras.ORBRas;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBase;

import java.util.Hashtable;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.Repository;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * The receiver's stub for the sender's code base, named by the IOR in the
 * connection's CodeBase service context. Descriptions are kept per id.
 */
public class FVDCodeBaseDelegate extends ObjectImpl implements CodeBase
{
    /**
     * Repository ids returned by _ids; a clone is handed out so callers cannot change this array.
     */
    private static final String[] ids = {"IDL:omg.org/SendingContext/CodeBase:1.0",
                                         "IDL:omg.org/SendingContext/RunTime:1.0"};
    /**
     * Cache of descriptions keyed by repository id, filled by meta.
     */
    private final Hashtable fvds = new Hashtable();

    public static FVDCodeBaseDelegate createFVDCodeBaseDelegate(org.omg.CORBA.ORB orb, IOR ior) {
        // A null IOR yields null rather than an exception, so callers must handle a missing
        // delegate.
        if (ior == null)
            return null;
        FVDCodeBaseDelegate cb = new FVDCodeBaseDelegate();
        // The cast requires a com.ibm.rmi.ORB; its registry supplies the delegate that carries
        // requests for this IOR.
        cb._set_delegate(((com.ibm.rmi.ORB) orb).getSubcontractRegistry().getClientSubcontract(ior));
        return cb;
    }

    public String[] _ids() {
        return ids.clone();
    }

    /** Sends the operation with its one argument (a String or String[]) and returns the reply. */
    private InputStream call(String op, Object arg) {
        // Repeats only when _invoke throws RemarshalException, rebuilding the request from scratch
        // each time; a reply or any other exception leaves the loop.
        while (true) {
            OutputStream out = _request(op, true);
            if (arg instanceof String)
                out.write_string((String) arg);
            else
                StringSeqHelper.write(out, (String[]) arg);
            try {
                return _invoke(out);
            } catch (ApplicationException e) {
                ORBRas.orbTrcLogger.exception(4104L, this, "call:60", e);
                throw new MARSHAL(e.getId(), 1229125802, CompletionStatus.COMPLETED_MAYBE);
            } catch (RemarshalException e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, this, "call:63", "remarshal " + op);
            }
        }
    }

    private static FullValueDescription read(InputStream in) {
        // Reads the OMG description type and copies its id, custom flag, members, supported
        // interfaces and base value into the com.ibm type that CodeBase returns.
        org.omg.CORBA.ValueDefPackage.FullValueDescription d = FullValueDescriptionHelper.read(in);
        FullValueDescription fvd = new FullValueDescription();
        fvd.id = d.id;
        fvd.is_custom = d.is_custom;
        fvd.members = d.members;
        fvd.supported_interfaces = d.supported_interfaces;
        fvd.base_value = d.base_value;
        return fvd;
    }

    public FullValueDescription meta(String repositoryID) {
        FullValueDescription fvd = (FullValueDescription) fvds.get(repositoryID);
        // On a miss the description is fetched and stored before it is returned; if the call or
        // the read throws, nothing is cached.
        if (fvd == null) {
            InputStream in = call("meta", repositoryID);
            try {
                fvd = read(in);
            } finally {
                _releaseReply(in);
            }
            fvds.put(repositoryID, fvd);
        }
        return fvd;
    }

    public FullValueDescription[] metas(String[] repositoryIDs) {
        // Keeps the order of repositoryIDs; each slot comes either from the cache or from a fresh
        // request.
        FullValueDescription[] result = new FullValueDescription[repositoryIDs.length];
        for (int i = 0; i < result.length; i++)
            result[i] = meta(repositoryIDs[i]);
        return result;
    }

    public String[] bases(String repositoryID) {
        InputStream in = call("bases", repositoryID);
        try {
            return StringSeqHelper.read(in);
        } finally {
            _releaseReply(in);
        }
    }

    public String implementation(String repositoryID) {
        InputStream in = call("implementation", repositoryID);
        try {
            return in.read_string();
        } finally {
            _releaseReply(in);
        }
    }

    public String[] implementations(String[] repositoryIDs) {
        InputStream in = call("implementations", repositoryIDs);
        try {
            return StringSeqHelper.read(in);
        } finally {
            _releaseReply(in);
        }
    }

    public Repository get_ir() {
        // Always throws: no interface repository is offered through this delegate.
        throw new NO_IMPLEMENT("get_ir() not implemented", 1229125922, CompletionStatus.COMPLETED_NO);
    }
}
