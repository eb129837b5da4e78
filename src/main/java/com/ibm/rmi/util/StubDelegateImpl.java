/*
 * Gives stubs their equality, hashing, text, connection and serialization through the stub's CORBA
 * delegate, and treats the BAD_OPERATION a stub throws without a delegate as "not connected".
 * connect first uses an IOR stored by readObject, then a Tie recorded in unconnected, and installs
 * the delegate of the resulting object reference.
 */
package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.StubDelegate;
import javax.rmi.CORBA.Tie;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedProfile;

/**
 * The javax.rmi.CORBA.Stub delegate of the ORB (javax.rmi.CORBA.StubClass),
 * one per stub. A stub is serialized as its IOR: type id, then the tag and
 * data of each profile.
 */
public class StubDelegateImpl implements StubDelegate
{
    /** Stubs made by toStub before their Tie was connected, with their Tie. */
    static final Map unconnected = Collections.synchronizedMap(new WeakHashMap());

    /** The IOR read by readObject, for connect. */
    private IOR ior;

    public int hashCode(Stub self) {
        try {
            // Without a delegate the stub throws BAD_OPERATION and the identity hash is used,
            // matching equals, where an unconnected stub equals only itself.
            return self._hash(Integer.MAX_VALUE);
        } catch (BAD_OPERATION e) {
            return System.identityHashCode(self);
        }
    }

    public boolean equals(Stub self, Object obj) {
        try {
            return self == obj || obj instanceof Stub && self._is_equivalent((Stub) obj);
        } catch (BAD_OPERATION e) {
            return false;
        }
    }

    public String toString(Stub self) {
        try {
            return self._get_delegate().toString(self);
        } catch (BAD_OPERATION e) {
            return self.getClass().getName() + "[unconnected]";
        }
    }

    /**
     * Connects the stub to the ORB: to the object of the IOR it was
     * deserialized from, else to its Tie (connected to the ORB if it is not yet).
     */
    public void connect(Stub self, ORB orb) throws RemoteException {
        try {
            // Only the BAD_OPERATION from _orb() on a stub with no delegate lets connect go on. A
            // stub already on this ORB is left as is, and one on another ORB fails, since its
            // RemoteException escapes the catch.
            if (self._orb() == orb)
                return;
            RemoteException e = new RemoteException("Stub already connected to another ORB");
            ORBRas.orbTrcLogger.exception(4104L, this, "connect:68", e);
            throw e;
        } catch (BAD_OPERATION e) {
            // not connected yet
        }
        org.omg.CORBA.Object obj;
        if (ior != null) {
            // The stored IOR is written and read back through this ORB's own stream, giving an
            // object reference whose delegate belongs to this ORB.
            OutputStream out = orb.create_output_stream();
            IORHelper.write(out, ior);
            obj = out.create_input_stream().read_Object();
        } else {
            Tie tie = (Tie) unconnected.get(self);
            if (tie == null) {
                RemoteException e = new RemoteException("Stub has no IOR nor Tie to connect to");
                ORBRas.orbTrcLogger.exception(4104L, this, "connect:82", e);
                throw e;
            }
            // The Tie is connected before its entry is dropped, so a failure there leaves the stub
            // in unconnected for a later try.
            PortableRemoteObjectDelegateImpl.connect(tie, orb);
            unconnected.remove(self);
            obj = tie.thisObject();
        }
        self._set_delegate(((ObjectImpl) obj)._get_delegate());
    }

    public void readObject(Stub self, ObjectInputStream s) throws IOException, ClassNotFoundException {
        // Reads the layout writeObject writes: a length-prefixed ISO-8859-1 type id, the profile
        // count, then each profile's tag and length-prefixed data.
        String typeId = new String(read(s), "ISO-8859-1");
        TaggedProfile[] profiles = new TaggedProfile[s.readInt()];
        for (int i = 0; i < profiles.length; i++)
            profiles[i] = new TaggedProfile(s.readInt(), read(s));
        ior = new IOR(typeId, profiles);
    }

    private static byte[] read(ObjectInputStream s) throws IOException {
        // A negative length throws NegativeArraySizeException, and a stream that ends early makes
        // readFully throw EOFException.
        byte[] b = new byte[s.readInt()];
        s.readFully(b);
        return b;
    }

    public void writeObject(Stub self, ObjectOutputStream s) throws IOException {
        IOR ior = this.ior;
        // A connected stub writes its current IOR, got by marshaling itself and reading the bytes
        // back as an IOR. An unconnected one falls back to the IOR it was read with.
        try {
            OutputStream out = self._orb().create_output_stream();
            out.write_Object(self);
            ior = IORHelper.read(out.create_input_stream());
        } catch (BAD_OPERATION e) {
            if (ior == null) {
                IOException ioe = new IOException("Stub not connected");
                ORBRas.orbTrcLogger.exception(4104L, this, "writeObject:115", ioe);
                throw ioe;
            }
        }
        byte[] typeId = ior.type_id.getBytes("ISO-8859-1");
        s.writeInt(typeId.length);
        s.write(typeId);
        s.writeInt(ior.profiles.length);
        for (int i = 0; i < ior.profiles.length; i++) {
            s.writeInt(ior.profiles[i].tag);
            s.writeInt(ior.profiles[i].profile_data.length);
            s.write(ior.profiles[i].profile_data);
        }
    }
}
