/*
 * Builds a dynamic call from an argument list, a result holder and a list of expected user
 * exceptions, then runs it through the target's portable delegate. invoke and send_oneway run
 * doInvocation on the caller's thread, while send_deferred starts a thread running an AsynchInvoke
 * made with this request. poll_response and get_response watch the gotResponse flag, which
 * doInvocation raises under this object's monitor. System and user exceptions, and Bounds, are
 * stored in env() and not thrown to the caller.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.ras.ORBRas;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * A dynamic invocation. The arguments, result and exceptions travel through
 * the portable delegate API of the target, as a stub's would.
 */
public class RequestImpl extends Request
{
    private ORB _orb;
    private org.omg.CORBA.Object _target;
    private String _opName;
    private Context _ctx;
    private NVList _arguments;
    private NamedValue _result;
    private ExceptionList _exceptions;
    private ContextList _ctxList;
    /**
     * Created once per request and cleared at the start of each doInvocation, so it holds only the
     * outcome of the latest call.
     */
    private Environment _env = new EnvironmentImpl();
    /**
     * Read and written only under this object's monitor; nothing in this class sets it back to
     * false.
     */
    private boolean gotResponse = false;

    /**
     * Null containers are replaced with empty ones, so doInvocation can call count() and item()
     * without null checks.
     */
    public RequestImpl(ORB orb, org.omg.CORBA.Object target, Context ctx, String operation,
                       NVList args, NamedValue result, ExceptionList exceptions, ContextList contexts) {
        _orb = orb;
        _target = target;
        _ctx = ctx;
        _opName = operation;
        _arguments = args != null ? args : new NVListImpl(orb, 0);
        // The default result has an empty name, flags 0 and a fresh Any whose type stays as
        // create_any left it until set_return_type is called.
        _result = result != null ? result : new NamedValueImpl(orb, "", orb.create_any(), 0);
        _exceptions = exceptions != null ? exceptions : new ExceptionListImpl();
        _ctxList = contexts != null ? contexts : new ContextListImpl(orb);
    }

    public org.omg.CORBA.Object target() {
        return _target;
    }

    public String operation() {
        return _opName;
    }

    public NVList arguments() {
        return _arguments;
    }

    public NamedValue result() {
        return _result;
    }

    public Environment env() {
        return _env;
    }

    public ExceptionList exceptions() {
        return _exceptions;
    }

    public ContextList contexts() {
        return _ctxList;
    }

    public Context ctx() {
        return _ctx;
    }

    public void ctx(Context c) {
        _ctx = c;
    }

    /**
     * Each add_* call appends one NamedValue with the mode flag and returns its Any for the caller
     * to fill; the order of the calls is the order of the values on the wire.
     */
    public Any add_in_arg() {
        return _arguments.add(ARG_IN.value).value();
    }

    public Any add_named_in_arg(String name) {
        return _arguments.add_item(name, ARG_IN.value).value();
    }

    public Any add_inout_arg() {
        return _arguments.add(ARG_INOUT.value).value();
    }

    public Any add_named_inout_arg(String name) {
        return _arguments.add_item(name, ARG_INOUT.value).value();
    }

    public Any add_out_arg() {
        return _arguments.add(ARG_OUT.value).value();
    }

    public Any add_named_out_arg(String name) {
        return _arguments.add_item(name, ARG_OUT.value).value();
    }

    /**
     * Sets the type on the result Any in place; doInvocation reads the reply result with this
     * type, so it must be set before a call that expects a response.
     */
    public void set_return_type(TypeCode tc) {
        _result.value().type(tc);
    }

    public Any return_value() {
        return _result.value();
    }

    public void invoke() {
        doInvocation(true);
    }

    public void send_oneway() {
        doInvocation(false);
    }

    public void send_deferred() {
        // Returns at once; the caller sees completion only through poll_response or get_response,
        // which rely on doInvocation raising gotResponse.
        new Thread(new AsynchInvoke(_orb, this, false)).start();
    }

    public synchronized boolean poll_response() {
        return gotResponse;
    }

    /**
     * Waits on this object's monitor until doInvocation's notifyAll; an interrupt is swallowed and
     * the wait goes on.
     */
    public synchronized void get_response() throws WrongTransaction {
        while (!gotResponse) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Sends the request and, if a response is expected, reads the result and
     * the out and inout arguments; exceptions go into env(). Marks the
     * request as answered when done.
     */
    void doInvocation(boolean responseExpected) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "doInvocation:158", _opName, Boolean.valueOf(responseExpected));
        // The target must be an ObjectImpl, or the cast fails before any exception is stored in
        // env().
        Delegate delegate = ((ObjectImpl) _target)._get_delegate();
        _env.clear();
        try {
            // Each pass builds a fresh request stream; a RemarshalException from the delegate
            // repeats the whole marshalling, and every other outcome leaves the loop.
            while (true) {
                InputStream in = null;
                try {
                    OutputStream out = delegate.request(_target, _opName, responseExpected);
                    int n = _arguments.count();
                    for (int i = 0; i < n; i++) {
                        NamedValue nv = _arguments.item(i);
                        // In and inout values are written in list order and out values are
                        // skipped; for arguments [in a, out b, inout c] the request carries a then
                        // c.
                        if (nv.flags() != ARG_OUT.value)
                            nv.value().write_value(out);
                    }
                    in = delegate.invoke(_target, out);
                    // A oneway call reads nothing back. Otherwise the result comes first, then the
                    // non-in arguments in list order: for the example above, the result, then b,
                    // then c.
                    if (responseExpected) {
                        Any r = _result.value();
                        r.read_value(in, r.type());
                        for (int i = 0; i < n; i++) {
                            NamedValue nv = _arguments.item(i);
                            if (nv.flags() != ARG_IN.value)
                                nv.value().read_value(in, nv.value().type());
                        }
                    }
                    break;
                } catch (RemarshalException e) {
                    // No break here, so the loop retries the invocation.
                    if (ORBRas.isTrcLogging)
                        ORBRas.orbTrcLogger.trace(4128L, this, "doInvocation:185", "remarshal " + _opName);
                } catch (ApplicationException e) {
                    in = e.getInputStream();
                    // The user exception's body is read from the reply stream that the
                    // ApplicationException carries.
                    _env.exception(userException(e.getId(), in));
                    break;
                } finally {
                    // Runs after every attempt, including a remarshal; in is still null if the
                    // failure came before a reply existed.
                    delegate.releaseReply(_target, in);
                }
            }
        } catch (SystemException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "doInvocation:195", e);
            _env.exception(e);
        } catch (Bounds e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "doInvocation:198", e);
            _env.exception(e);
        } finally {
            // Set in finally so that get_response waiters wake up after success and failure alike.
            synchronized (this) {
                gotResponse = true;
                notifyAll();
            }
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "doInvocation:207", _env.exception());
    }

    /**
     * Looks through the ExceptionList for the first TypeCode whose id equals the reply's id,
     * skipping TypeCodes whose id() throws BadKind. The match's body is read into a new Any and
     * wrapped in an UnknownUserException. With no match, the body stays unread and an UNKNOWN
     * marked COMPLETED_YES is returned.
     */
    private Exception userException(String id, InputStream in) throws Bounds {
        for (int i = 0; i < _exceptions.count(); i++) {
            TypeCode tc = _exceptions.item(i);
            try {
                if (!tc.id().equals(id))
                    continue;
            } catch (org.omg.CORBA.TypeCodePackage.BadKind e) {
                continue;
            }
            Any a = _orb.create_any();
            a.read_value(in, tc);
            return new UnknownUserException(a);
        }
        return new UNKNOWN("Unlisted user exception " + id, 1330446337, CompletionStatus.COMPLETED_YES);
    }
}
