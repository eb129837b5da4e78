/*
 * Round-trips values through two ORBs over IIOP. echo lazily builds a server ORB that holds an
 * Echo servant, plus a client stub bound to it, writes the value into a request, and the servant
 * writes what it read straight back into the reply. The nested classes supply value shapes: cyclic
 * graphs, custom writeObject/readObject, Externalizable, IDL valuetypes with factories, proxies
 * and oversize custom data. Each test compares what returns with what was sent. Every ORB made by
 * orb() is recorded so shutdown can destroy it. fragmentSize must be set before stub is cleared,
 * so that the next pair of ORBs picks it up.
 */
package com.ibm.rmi.io;

import static org.junit.Assert.*;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.rmi.util.RepositoryId;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.*;
import org.junit.After;
import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StringValueHelper;
import org.omg.CORBA.portable.*;

/** Values passed by a stub on one ORB to a servant on another and echoed back. */
public class ValueTest
{
    /**
     * Holds a name, a reference that can close a cycle, an Object that can alias an array shared
     * between nodes, and a primitive array; graph() fills all four.
     */
    public static class Node implements Serializable {
        String name; Node next; Object shared; int[] ints;
        Node(String name) { this.name = name; }
    }

    public static class Custom implements Serializable {
        /**
         * extra is transient, so defaultWriteObject skips it and only the explicit writeUTF
         * carries it; writeUTF throws NullPointerException on null, which is why every test gives
         * extra a non-null string.
         */
        int a; transient String extra; final Date when = new Date(12345L);
        /**
         * The stream order is default fields (a and when), then extra, then a two-element array of
         * a; readObject must read back in exactly this order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeUTF(extra);
            out.writeObject(new int[] {a, a});
        }
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            extra = in.readUTF();
            // Fails the read unless both elements equal the restored a, e.g. a = 6 must come back
            // with {6, 6}.
            assertArrayEquals(new int[] {a, a}, (int[]) in.readObject());
        }
        public boolean equals(Object o) {
            Custom c = (Custom) o;
            return a == c.a && extra.equals(c.extra) && when.equals(c.when);
        }
    }

    public static class Ext implements Externalizable {
        int x; String s;
        /**
         * Externalizable deserialization creates the instance through this public no-arg
         * constructor before calling readExternal.
         */
        public Ext() {}
        /**
         * Writes x then s; readExternal reads them in the same order, and equals dereferences s,
         * so tests set it.
         */
        public void writeExternal(ObjectOutput out) throws IOException { out.writeInt(x); out.writeObject(s); }
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { x = in.readInt(); s = (String) in.readObject(); }
        public boolean equals(Object o) { return x == ((Ext) o).x && s.equals(((Ext) o).s); }
    }

    public static class Holder implements Serializable {
        /**
         * Each field is compared in equals: strings, a Date held as Object, primitive and String
         * arrays (one with a null element), a mixed Object array with mutable and immutable
         * collections, a Class, and a Far valuetype; ext and custom start null and tests must set
         * them because equals calls them.
         */
        Object text = "text", date = new Date(99L); long[] longs = {1, -2}; String[] strings = {"a", null};
        Object[] objects = {"o", Integer.valueOf(7), new ArrayList<>(List.of("x", "y")), new Vector<>(List.of(1)), new HashMap<>(Map.of("k", 2L)),
            List.of("r", "s")}; Ext ext; Custom custom; Class type = Node.class; Far far = new Far();
        public boolean equals(Object o) {
            Holder h = (Holder) o;
            return text.equals(h.text) && date.equals(h.date) && Arrays.equals(longs, h.longs) && Arrays.equals(strings, h.strings)
                && Arrays.equals(objects, h.objects) && ext.equals(h.ext) && custom.equals(h.custom) && type == h.type && far.equals(h.far);
        }
    }

    public static class Pt implements Serializable {
        /**
         * Fixes the SUID at 7, which RepositoryId renders as the last id field 0000000000000007;
         * readPt sends ids that vary the hash or this field.
         */
        private static final long serialVersionUID = 7L;
        int x;
    }

    public interface Named { String name(); }

    /**
     * Answers any proxied call with "h" plus the method name, so name() yields "hname"; it is
     * Serializable because serializing a proxy also serializes its handler.
     */
    public static class Handler implements java.lang.reflect.InvocationHandler, Serializable {
        public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) { return "h" + m.getName(); }
    }

    public static class NotSer { }

    /**
     * ns holds an instance of a class that is not Serializable; notSerializable also tries one
     * placed in the untyped field any.
     */
    public static class Bad implements Serializable { NotSer ns = new NotSer(); Object any; }

    /** Strings and bytes written by writeObject that together pass 2 KB, beside a List.of field. */
    public static class Big implements Serializable {
        /**
         * text and bytes are transient, so only writeObject's extra data carries them; list, an
         * immutable List.of, is the only default field.
         */
        transient String text = "t".repeat(700); transient byte[] bytes = new byte[1500]; List<Integer> list = List.of(1, 2);
        /**
         * Each byte is its index truncated to a byte, so values wrap every 256, e.g. index 300
         * holds 44.
         */
        public Big() { for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i; }
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeUTF(text);
            out.write(bytes);
        }
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            text = in.readUTF();
            // Deserialization runs neither Big's constructor nor its field initialisers, so bytes
            // is null here and a fresh 1500-byte array must exist before readFully fills it.
            in.readFully(bytes = new byte[1500]);
        }
        public boolean equals(Object o) {
            Big b = (Big) o;
            return text.equals(b.text) && Arrays.equals(bytes, b.bytes) && list.equals(b.list);
        }
    }

    /** An IDL valuetype read through the factory registered for it. */
    public static class Point implements StreamableValue {
        /**
         * The repository id that orb() registers a counting factory under; Dot and Far override
         * _truncatable_ids, so their values do not reach that factory.
         */
        static final String ID = "IDL:com/ibm/rmi/io/ValueTest$Point:1.0";
        /**
         * Counts reads through the Point factory on every ORB in the JVM and is never reset.
         */
        static int factoryReads;
        int x; String label;
        public String[] _truncatable_ids() { return new String[] {ID}; }
        public org.omg.CORBA.TypeCode _type() { return null; }
        /**
         * Reads a long then a wide string, mirroring _write; changing one side alone misaligns the
         * stream.
         */
        public void _read(InputStream in) { x = in.read_long(); label = in.read_wstring(); }
        public void _write(OutputStream out) { out.write_long(x); out.write_wstring(label); }
        public boolean equals(Object o) { return x == ((Point) o).x && label.equals(((Point) o).label); }
    }

    /** An IDL valuetype read through the factory found by its DefaultFactory name. */
    public static class Dot extends Point {
        /**
         * Nothing in orb() is registered under this id; idlValuesBoxedAndNull checks that lookup
         * yields DotDefaultFactory for it.
         */
        public String[] _truncatable_ids() { return new String[] {"IDL:com/ibm/rmi/io/ValueTest$Dot:1.0"}; }
    }

    /** An IDL valuetype whose id names no class (a pragma prefix); only its registered factory reads it. */
    public static class Far extends Point {
        /**
         * The factory registered in orb() creates Far through this constructor; _read then
         * overwrites x and label from the stream.
         */
        Far() { x = 1; label = "far"; }
        public String[] _truncatable_ids() { return new String[] {FarHelper.id()}; }
    }

    public static class FarHelper {
        public static String id() { return "IDL:acme.com/Far:1.0"; }
    }

    public static class DotDefaultFactory implements ValueFactory {
        /**
         * Hands a fresh Dot to read_value, which fills it through the inherited _read.
         */
        public Serializable read_value(org.omg.CORBA_2_3.portable.InputStream in) { return in.read_value(new Dot()); }
    }

    static final String[] IDS = {"IDL:test/Echo:1.0"};

    public static class Echo extends ObjectImpl implements InvokeHandler {
        public String[] _ids() { return IDS; }
        public OutputStream _invoke(String op, InputStream in, ResponseHandler rh) {
            // For "box" the argument is a boxed string read with StringValueHelper; every other
            // operation reads a value whose type the stream itself names.
            Serializable v = op.equals("box") ? ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(new StringValueHelper())
                                              : ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
            // The value read is written back without a helper for every operation, so the client
            // reads each reply with plain read_value.
            OutputStream out = rh.createReply();
            ((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(v);
            return out;
        }
    }

    /**
     * Every ORB built by orb(), in creation order; once echo has run, index 0 is the server ORB.
     */
    private final List<org.omg.CORBA.ORB> orbs = new ArrayList<>();
    private Echo stub;
    /**
     * FragmentSize property for ORBs built after it is set; null leaves the ORB default.
     */
    private String fragmentSize;

    private org.omg.CORBA.ORB orb() {
        Properties p = new Properties();
        if (fragmentSize != null)
            p.put("com.ibm.CORBA.FragmentSize", fragmentSize);
        p.put("com.ibm.CORBA.LocalHost", "127.0.0.1");
        p.put("com.ibm.CORBA.ListenerPort", "0");
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], p);
        // Records the ORB for shutdown; each ORB also gets the Point and Far factories, so both
        // sides of an echo can build those values.
        orbs.add(orb);
        ((org.omg.CORBA_2_3.ORB) orb).register_value_factory(Point.ID, in -> { Point.factoryReads++; return in.read_value(new Point()); });
        ((org.omg.CORBA_2_3.ORB) orb).register_value_factory(FarHelper.id(), in -> in.read_value(new Far()));
        return orb;
    }

    /** Sends the value to the servant on another ORB and returns what it sends back. */
    private Object echo(String op, Serializable v) {
        // Built on first use in each test instance: one ORB exports the servant and a second
        // resolves its stringified reference, so every call crosses between distinct ORBs.
        if (stub == null) {
            org.omg.CORBA.ORB server = orb();
            Echo servant = new Echo();
            server.connect(servant);
            stub = new Echo();
            // The new Echo only borrows the resolved object's delegate, so its requests reach the
            // remote servant.
            stub._set_delegate(((ObjectImpl) orb().string_to_object(server.object_to_string(servant)))._get_delegate());
        }
        // A RemarshalException means the request must be rebuilt, so the loop marshals the value
        // again from the start.
        while (true) {
            try {
                org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) stub._request(op, true);
                // Must match how Echo._invoke reads the argument for the same operation.
                if (op.equals("box"))
                    out.write_value(v, new StringValueHelper());
                else
                    out.write_value(v);
                return ((org.omg.CORBA_2_3.portable.InputStream) stub._invoke(out)).read_value();
            } catch (RemarshalException e) {
            } catch (ApplicationException e) {
                // A user exception from the servant becomes a test failure carrying its repository
                // id.
                throw new AssertionError(e.getId());
            }
        }
    }

    @After
    public void shutdown() {
        // The flag is static on IIOPInputStream, so it is cleared here to keep one test from
        // changing how later tests read.
        IIOPInputStream.setTestFVDFlag(false);
        for (org.omg.CORBA.ORB orb : orbs)
            orb.destroy();
    }

    @Test
    public void idlValuesBoxedAndNull() {
        Point p = new Point();
        p.x = 3; p.label = "p";
        Dot d = new Dot();
        d.x = 4; d.label = "d";
        // Sent and echoed values compare equal by x and label.
        assertEquals(p, echo("echo", p));
        // One echo of a Point makes two factory reads: the server reads the request and the client
        // reads the reply.
        assertEquals(2, Point.factoryReads);
        assertEquals(d, echo("echo", d));
        assertEquals("boxed", echo("box", "boxed"));
        // A null value must survive the round trip as null.
        assertNull(echo("echo", null));
        // Index 0 is the server ORB that echo created first.
        org.omg.CORBA_2_3.ORB orb = (org.omg.CORBA_2_3.ORB) orbs.get(0);
        assertTrue(orb.lookup_value_factory(d._truncatable_ids()[0]) instanceof DotDefaultFactory);
        try {
            // An id with neither a registered factory nor a matching class must raise BAD_PARAM.
            orb.lookup_value_factory("IDL:no/Such:1.0");
            fail();
        } catch (BAD_PARAM e) {
        }
    }

    /**
     * Builds a two-node cycle a to b to a whose nodes share one int array, so the round trip must
     * restore identity, not just equal values.
     */
    private Node graph() {
        Node a = new Node("a"), b = new Node("b");
        a.next = b; b.next = a;
        a.shared = b.shared = new int[] {1, 2};
        a.ints = new int[] {5};
        return a;
    }

    private void assertGraph(Node a) {
        assertEquals("b", a.next.name);
        // assertSame proves the cycle returns to the same object rather than a copy.
        assertSame(a, a.next.next);
        assertSame(a.shared, a.next.shared);
        assertArrayEquals(new int[] {1, 2}, (int[]) a.shared);
        assertArrayEquals(new int[] {5}, a.ints);
    }

    @Test
    public void sharedAndCyclicGraph() {
        assertGraph((Node) echo("echo", graph()));
    }

    @Test
    public void customExternalizableArraysAndObjectFields() {
        Holder h = new Holder();
        h.ext = new Ext();
        h.ext.x = 9; h.ext.s = "ext";
        h.custom = new Custom();
        h.custom.a = 6; h.custom.extra = "extra";
        assertEquals(h, echo("echo", h));
        assertEquals(h.ext, echo("echo", h.ext));
        // Two references to one Holder inside one value must come back as one object.
        Object[] array = (Object[]) echo("echo", new Object[] {h, h});
        assertSame(array[0], array[1]);
        Object proxy = java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Named.class, Serializable.class}, new Handler());
        // The proxy and its handler travel together; calling name() on the returned proxy reaches
        // a rebuilt Handler.
        assertEquals("hname", ((Named) echo("echo", (Serializable) proxy)).name());
    }

    @Test
    public void fullValueDescriptionFromSendersCodeBase() {
        // Describes Custom from its local class: it is custom because it has writeObject, its
        // members are the non-transient fields a then when, and its base value is empty because
        // its superclass is Object.
        FullValueDescription fvd = new FVDCodeBaseImpl().meta(RepositoryId.createForAnyType(Custom.class));
        assertTrue(fvd.is_custom);
        assertEquals("a", fvd.members[0].name);
        assertEquals("when", fvd.members[1].name);
        assertEquals("", fvd.base_value);
        // With the test flag set, the same graph and a Holder must still round trip; shutdown
        // clears the flag.
        IIOPInputStream.setTestFVDFlag(true);
        assertGraph((Node) echo("echo", graph()));
        Holder h = new Holder();
        h.ext = new Ext();
        // ext.s and custom.extra must be non-null because equals and writeUTF dereference them; x
        // and a stay 0.
        h.ext.s = "";
        h.custom = new Custom();
        h.custom.extra = "";
        assertEquals(h, echo("echo", h));
    }

    /** Reads a Pt sent under the given repository id. */
    private Object readPt(String id) {
        // A fresh ORB, recorded for shutdown, supplies a CDR stream to hand-build one value.
        org.omg.CORBA.portable.OutputStream out = orb().create_output_stream();
        // A GIOP value tag announcing a single repository id, with no codebase URL and no
        // chunking.
        out.write_long(0x7fffff02);
        out.write_string(id);
        // The only state that follows is Pt's field x.
        out.write_long(5);
        return ((org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream()).read_value();
    }

    @Test
    public void senderClassWithOtherHashOrSUID() {
        // Splits RMI:class:hash:SUID into four parts; the class name holds no colon, so id[1] is
        // the whole name.
        String[] id = RepositoryId.createForAnyType(Pt.class).split(":");
        assertEquals("0000000000000007", id[3]);
        // A different hash with the matching SUID is still accepted and yields x = 5.
        assertEquals(5, ((Pt) readPt(id[0] + ":" + id[1] + ":0000000000000002:" + id[3])).x);
        try {
            // The matching hash with SUID 3 instead of 7 must fail with a MARSHAL that names the
            // SUID.
            readPt(id[0] + ":" + id[1] + ":" + id[2] + ":0000000000000003");
            fail();
        } catch (MARSHAL e) {
            assertTrue(e.getMessage(), e.getMessage().contains("SUID"));
        }
    }

    @Test
    public void largeChunkedValuesAndImmutableCollectionsAtEachFragmentSize() {
        Ext ext = new Ext();
        ext.x = 2; ext.s = "e".repeat(2100);
        // null keeps the default fragment size and "64" forces many small fragments; clearing stub
        // makes echo build new ORBs that read the new property.
        for (String size : new String[] {null, "64"}) {
            fragmentSize = size;
            stub = null;
            // Big's custom data exceeds 2 KB and ext carries a 2100-character string, so both must
            // cross several fragments when the size is 64.
            assertEquals(new Big(), echo("echo", new Big()));
            assertEquals(ext, echo("echo", ext));
            Object list = echo("echo", (Serializable) List.of(1, 2)), map = echo("echo", (Serializable) Map.of("k", 1));
            assertEquals(List.of(1, 2), list);
            assertEquals(Map.of("k", 1), map);
            // Each returned List.of or Map.of must stay immutable: clearing it, or a Map's values
            // view, must throw; this includes Big.list, which arrives through default field
            // reading.
            for (Object immutable : new Object[] {list, map, ((Big) echo("echo", new Big())).list}) {
                try {
                    ((Collection<Object>) (immutable instanceof Map ? ((Map) immutable).values() : immutable)).clear();
                    fail();
                } catch (UnsupportedOperationException e) {
                }
            }
        }
    }

    @Test
    public void notSerializable() {
        Bad bad = new Bad();
        // Runs twice: first the non-serializable object sits in the typed field ns, then ns is
        // null and one sits in the untyped field any; both must fail with BAD_PARAM and the same
        // minor code.
        for (int i = 0; i < 2; i++) {
            try {
                echo("echo", bad);
                fail();
            } catch (BAD_PARAM e) {
                assertEquals(1330446342, e.minor);
            }
            bad.ns = null;
            bad.any = new NotSer();
        }
    }

    @Test
    public void repositoryIds() {
        // An array id keeps the JVM descriptor as its class name, followed by a hash and an SUID.
        assertEquals("RMI:[Ljava.lang.String;:071DA8BE7F971128:A0F0A4387A3BB342", RepositoryId.createForAnyType(String[].class));
        assertEquals(RepositoryId.kClassDescValueRepID, RepositoryId.createForAnyType(javax.rmi.CORBA.ClassDesc.class));
        // A primitive array id carries only an all-zero hash field.
        assertEquals("RMI:[I:0000000000000000", RepositoryId.createForAnyType(int[].class));
        // The \U escapes in an RMI id decode to the Unicode characters of the class name, and the
        // id is neither an IDL nor a sequence id.
        RepositoryId id = RepositoryId.cache.getId("RMI:a.\\U00E9\\U0100b:0000000000000001");
        assertEquals("a.\u00e9\u0100b", id.getClassName());
        assertFalse(id.isIDLType() || id.isSequence());
        // An IDL id under the omg.org prefix maps to a class name in the org.omg package.
        assertEquals("org.omg.CORBA.WStringValue", RepositoryId.cache.getId("IDL:omg.org/CORBA/WStringValue:1.0").getClassName());
    }
}
