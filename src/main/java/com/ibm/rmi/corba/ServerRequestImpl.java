package com.ibm.rmi.corba;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.util.Utility;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.OutputStream;

/**
 * The request a dynamic skeleton servant (org.omg.CORBA.DynamicImplementation or
 * org.omg.PortableServer.DynamicImplementation) is called with: the arguments are
 * read from the received request in the NVList's TypeCodes; the reply carries the
 * result, then the inout and out arguments, or the exception the servant set.
 */
public class ServerRequestImpl extends ServerRequest
{
    private final com.ibm.rmi.iiop.ServerRequestImpl _request;
    private NVList _arguments;
    private Any _result;
    private Any _exception;

    public ServerRequestImpl(com.ibm.rmi.iiop.ServerRequestImpl request) {
        _request = request;
    }

    public String operation() {
        return _request.getOperation();
    }

    public void arguments(NVList args) {
        _arguments = args;
        values(ARG_OUT.value, null);
    }

    public void set_result(Any any) {
        _result = any;
    }

    public void set_exception(Any any) {
        _exception = any;
    }

    public Context ctx() {
        throw new NO_IMPLEMENT("ctx() not implemented", 1229125926, CompletionStatus.COMPLETED_NO);
    }

    // Reads from the request (out == null) or writes to out the values of the arguments whose flags are not skip.
    private void values(int skip, OutputStream out) {
        try {
            for (int i = 0; i < _arguments.count(); i++) {
                NamedValue nv = _arguments.item(i);
                if (nv.flags() == skip)
                    continue;
                if (out == null)
                    nv.value().read_value(_request, nv.value().type());
                else
                    nv.value().write_value(out);
            }
        } catch (Bounds e) {
            // i is below count()
        }
    }

    /**
     * Calls the servant with this request and returns the reply; a system
     * exception that the servant set is thrown, to be answered as one.
     */
    public OutputStream invoke(Object servant) {
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.entry(4100L, this, "invoke:80", operation());
        if (servant instanceof DynamicImplementation)
            ((DynamicImplementation) servant).invoke(this);
        else
            ((org.omg.PortableServer.DynamicImplementation) servant).invoke(this);
        OutputStream out;
        if (_exception == null) {
            out = _request.createReply();
            if (_result != null)
                _result.write_value(out);
            if (_arguments != null)
                values(ARG_IN.value, out);
        } else {
            String id = _exception.create_input_stream().read_string();
            try {
                if (id.startsWith("IDL:omg.org/CORBA/") && id.endsWith(":1.0")
                    && SystemException.class.isAssignableFrom(Class.forName("org.omg.CORBA." + id.substring(18, id.length() - 4)))) {
                    SystemException e = Utility.readSystemException(_exception.create_input_stream());
                    ORBRas.orbTrcLogger.exception(4104L, this, "invoke:98", e);
                    throw e;
                }
            } catch (ClassNotFoundException e) {
                // a user exception
            }
            out = _request.createExceptionReply();
            _exception.write_value(out);
        }
        if (ORBRas.isTrcLogging)
            ORBRas.orbTrcLogger.exit(4100L, this, "invoke:108");
        return out;
    }
}
