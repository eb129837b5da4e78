/*
 * Dispatches CORBA requests for one RmiEchoImpl: only "echo", reading the Box argument and writing
 * the result as valuetypes through the CORBA_2_3 streams. The Tie is the ObjectImpl itself, so
 * connecting it to an ORB (orb(ORB)) sets its delegate and deactivate undoes that.
 */
package com.ibm.rmi.util;

import java.rmi.Remote;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.*;

/** The Tie rmic -iiop would generate for RmiEchoImpl. */
public class _RmiEchoImpl_Tie extends org.omg.CORBA_2_3.portable.ObjectImpl implements javax.rmi.CORBA.Tie {
    /**
     * It must match the stub's id, or narrow and _is_a fail; the zero hash is a fixed one.
     */
    private static final String[] ids = {"RMI:com.ibm.rmi.util.RmiEcho:0000000000000000"};
    private RmiEchoImpl target;

    public void setTarget(Remote t) { target = (RmiEchoImpl) t; }
    public Remote getTarget() { return target; }
    public org.omg.CORBA.Object thisObject() { return this; }
    /**
     * Disconnects from the ORB, then clears the delegate and the target, so further requests can't
     * reach the impl.
     */
    public void deactivate() { _orb().disconnect(this); _set_delegate(null); target = null; }
    public ORB orb() { return _orb(); }
    public void orb(ORB orb) { orb.connect(this); }
    public String[] _ids() { return ids; }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler reply) throws SystemException {
        try {
            if (!method.equals("echo"))
                throw new BAD_OPERATION();
            RmiEcho.Box b = (RmiEcho.Box) ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(RmiEcho.Box.class);
            OutputStream out = reply.createReply();
            ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(target.echo(b), RmiEcho.Box.class);
            return out;
        } catch (SystemException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new UnknownException(ex);
        }
    }
}
