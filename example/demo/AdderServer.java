/*
 * Runs the server side of the example. main connects one servant, writes its stringified reference
 * to the file named in args[0] and then blocks in orb.run. Each request reaches _invoke, which
 * rejects any operation other than "add", reads the two longs in the order the stub writes them
 * and replies with their sum.
 */
package demo;

import java.io.FileWriter;
import java.io.Writer;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/** Connects one Adder servant, writes its IOR to the file named by the first argument and serves it. */
public class AdderServer extends ObjectImpl implements InvokeHandler
{
    public String[] _ids() {
        // Shares Adder.IDS, so the published reference carries the type id the stub reports.
        return Adder.IDS;
    }

    public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
        if (!op.equals("add"))
            throw new BAD_OPERATION(op);
        // int addition wraps, so Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
        int sum = in.read_long() + in.read_long();
        OutputStream out = rh.createReply();
        out.write_long(sum);
        return out;
    }

    public static void main(String[] args) throws Exception {
        ORB orb = ORB.init(args, null);
        AdderServer servant = new AdderServer();
        orb.connect(servant);
        try (Writer w = new FileWriter(args[0])) {
            w.write(orb.object_to_string(servant));
        }
        System.out.println("Adder ready, IOR in " + args[0]);
        orb.run();
    }
}
