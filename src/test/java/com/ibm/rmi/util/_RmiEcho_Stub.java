/*
 * Calls RmiEcho.echo either by marshalling a request through the delegate, or, when the object is
 * in this process, directly on the servant, copying the argument, the result and any exception so
 * that both paths give by-value semantics.
 */
package com.ibm.rmi.util;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import javax.rmi.CORBA.Util;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.*;

/** The stub rmic -iiop would generate for RmiEcho. */
public class _RmiEcho_Stub extends javax.rmi.CORBA.Stub implements RmiEcho {
    private static final String[] ids = {"RMI:com.ibm.rmi.util.RmiEcho:0000000000000000"};

    public String[] _ids() { return ids; }

    public Box echo(Box b) throws RemoteException {
        if (!Util.isLocal(this)) {
            org.omg.CORBA_2_3.portable.InputStream in = null;
            try {
                // True asks for a reply; the Box is written as a valuetype.
                org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) _request("echo", true);
                out.write_value(b, Box.class);
                in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(out);
                return (Box) in.read_value(Box.class);
            } catch (ApplicationException ex) {
                // echo declares no user exceptions, so any ApplicationException is unexpected.
                throw new UnexpectedException(ex.getId());
            } catch (RemarshalException ex) {
                // RemarshalException means the request must be sent again, so echo is called again
                // from the start.
                return echo(b);
            } catch (SystemException ex) {
                throw Util.mapSystemException(ex);
            } finally {
                // The reply stream is released on every exit, including when in is still null
                // because the request failed before a reply.
                _releaseReply(in);
            }
        }
        ServantObject so = _servant_preinvoke("echo", RmiEcho.class);
        // A null ServantObject means local dispatch was refused, and the call is retried from the
        // start.
        if (so == null)
            return echo(b);
        try {
            // Copying the argument keeps the servant's n++ off the caller's box, as RmiTest
            // checks.
            Box result = ((RmiEcho) so.servant).echo((Box) Util.copyObject(b, _orb()));
            return (Box) Util.copyObject(result, _orb());
        } catch (Throwable ex) {
            // The exception is copied, then turned into its client-side form; a system exception
            // such as NO_PERMISSION arrives as AccessException, as on the remote path.
            throw Util.wrapException((Throwable) Util.copyObject(ex, _orb()));
        } finally {
            _servant_postinvoke(so);
        }
    }
}
