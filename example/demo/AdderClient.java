package demo;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

/** Reads the Adder's IOR from the file named by the first argument and asks it for the sum of the next two. */
public class AdderClient
{
    public static void main(String[] args) throws Exception {
        ORB orb = ORB.init(args, null);
        String ior = new String(Files.readAllBytes(Paths.get(args[0]))).trim();
        Adder adder = new Adder();
        adder._set_delegate(((ObjectImpl) orb.string_to_object(ior))._get_delegate());
        int a = Integer.parseInt(args[1]), b = Integer.parseInt(args[2]);
        System.out.println(a + " + " + b + " = " + adder.add(a, b));
        orb.destroy();
    }
}
