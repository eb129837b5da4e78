/*
 * Stub for the Adder interface: add writes a and b, in that order, into an "add" request, sends it
 * through the delegate set on this object and reads the int result from the reply.
 */
package demo;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/** The client stub of: interface Adder { long add(in long a, in long b); }; */
public class Adder extends ObjectImpl
{
    static final String[] IDS = {"IDL:demo/Adder:1.0"};

    public String[] _ids() {
        return IDS;
    }

    public int add(int a, int b) {
        // Each RemarshalException restarts the loop with a fresh request.
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("add", true);
                out.write_long(a);
                out.write_long(b);
                in = _invoke(out);
                return in.read_long();
            } catch (RemarshalException e) {
                // sent again
            } catch (ApplicationException e) {
                throw new org.omg.CORBA.UNKNOWN(e.getId());
            } finally {
                // Runs on every exit; in is still null if _invoke threw.
                _releaseReply(in);
            }
        }
    }
}
