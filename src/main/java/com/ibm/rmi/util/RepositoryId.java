package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.rmi.io.ObjectStreamClass;
import com.ibm.rmi.io.ObjectStreamField;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import org.omg.CORBA.portable.IDLEntity;

/**
 * A parsed repository id: the RMI hashed form "RMI:class:hash[:suid]" of the
 * Java-to-IDL mapping and the "IDL:name:version" form, with the value tag
 * helpers of the CORBA value encoding.
 */
public class RepositoryId
{
    public static final String kClassDescValueRepID = "RMI:javax.rmi.CORBA.ClassDesc:2BABDA04587ADCCC:CFBF02CF5294176B";
    public static final String kWStringValueRepID = "IDL:omg.org/CORBA/WStringValue:1.0";
    public static final Cache cache = new Cache();

    private static final Hashtable classToId = new Hashtable();
    private static final String[][] primitives = {
        {"boolean", "Z"}, {"byte", "B"}, {"char", "C"}, {"short", "S"},
        {"int", "I"}, {"long", "J"}, {"float", "F"}, {"double", "D"}, {"void", "V"}};
    private static final Class[] primitiveClasses = {
        boolean.class, byte.class, char.class, short.class, int.class, long.class,
        float.class, double.class, void.class};

    private final String id;
    private final String className;
    private final boolean idl;
    private final long hash;
    private final long suid;

    private RepositoryId(String id) {
        this.id = id;
        idl = id.startsWith("IDL:");
        if (idl) {
            int end = id.lastIndexOf(':');
            String name = id.substring(4, end > 4 ? end : id.length());
            if (name.startsWith("omg.org/"))
                name = "org.omg" + name.substring(7);
            className = name.replace('/', '.');
            hash = suid = 0;
        } else if (id.startsWith("RMI:")) {
            String[] parts = id.split(":");
            className = unescape(parts[1]);
            hash = parts.length > 2 ? Long.parseUnsignedLong(parts[2], 16) : 0;
            suid = parts.length > 3 ? Long.parseUnsignedLong(parts[3], 16) : hash;
        } else {
            className = id;
            hash = suid = 0;
        }
    }

    /** The repository id of a Java class as it is written for values. */
    public static String createForAnyType(Class type) {
        if (type == null)
            type = Object.class;
        String result = (String) classToId.get(type);
        if (result == null) {
            result = createId(type, "");
            classToId.put(type, result);
        }
        return result;
    }

    /** The id of the enclosure that holds a custom marshaled class's data (stream format 2). */
    public static String createForCustomJavaType(Class type) {
        return createId(type, "org.omg.custom.");
    }

    private static String createId(Class type, String prefix) {
        if (type == String.class)
            return kWStringValueRepID;
        if (type == Class.class)
            return kClassDescValueRepID;
        if (IDLEntity.class.isAssignableFrom(type) && prefix.length() == 0 && !type.isArray()) {
            try {
                Method m = Class.forName(type.getName() + "Helper", false, type.getClassLoader()).getMethod("id");
                return (String) m.invoke(null);
            } catch (Exception e) {
                if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4112L, RepositoryId.class.getName(), "createId:90", e.toString());
            }
            return "IDL:" + type.getName().replace('.', '/') + ":1.0";
        }
        Class element = type;
        while (element.isArray())
            element = element.getComponentType();
        long h = computeHash(element);
        long s = element.isPrimitive() || element.isInterface() ? 0
                 : java.io.ObjectStreamClass.lookupAny(element).getSerialVersionUID();
        String name = type.isPrimitive() ? type.getName() : escape(prefix + type.getName());
        return "RMI:" + name + ":" + hex(h) + (s != h ? ":" + hex(s) : "");
    }

    private static String hex(long value) {
        String s = Long.toHexString(value).toUpperCase();
        return "0000000000000000".substring(s.length()) + s;
    }

    private static String escape(String name) {
        StringBuffer sb = null;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c > 0xFF || c == '\\') {
                if (sb == null)
                    sb = new StringBuffer(name.substring(0, i));
                String h = Integer.toHexString(c).toUpperCase();
                sb.append("\\U").append("0000".substring(h.length())).append(h);
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? name : sb.toString();
    }

    private static String unescape(String name) {
        int i = name.indexOf("\\U");
        if (i < 0)
            return name;
        StringBuffer sb = new StringBuffer();
        int from = 0;
        for (; i >= 0 && i + 6 <= name.length(); i = name.indexOf("\\U", from)) {
            sb.append(name, from, i).append((char) Integer.parseInt(name.substring(i + 2, i + 6), 16));
            from = i + 6;
        }
        return sb.append(name.substring(from)).toString();
    }

    /**
     * The hash code of the Java-to-IDL mapping: 0 for interfaces and classes
     * that are not serializable, 1 for externalizable classes, else the SHA-1
     * of the superclass hash, the writeObject flag and the sorted fields.
     */
    private static long computeHash(Class cl) {
        if (cl.isInterface() || cl.isPrimitive() || !Serializable.class.isAssignableFrom(cl))
            return 0;
        if (Externalizable.class.isAssignableFrom(cl))
            return 1;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Class sup = cl.getSuperclass();
            out.writeLong(sup == null ? 0 : computeHash(sup));
            ObjectStreamClass osc = ObjectStreamClass.lookup(cl);
            out.writeInt(osc.hasWriteObject() ? 2 : 1);
            ObjectStreamField[] fields = osc.getFieldsNoCopy().clone();
            Arrays.sort(fields, new Comparator() {
                public int compare(Object a, Object b) {
                    return ((ObjectStreamField) a).getName().compareTo(((ObjectStreamField) b).getName());
                }
            });
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i].getName());
                out.writeUTF(fields[i].getSignature());
            }
            out.flush();
            byte[] sha = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
            long h = 0;
            for (int i = 0; i < 8; i++)
                h += (long) (sha[i] & 0xFF) << (i * 8);
            return h;
        } catch (Exception e) {
            ORBRas.orbTrcLogger.exception(4104L, RepositoryId.class.getName(), "computeHash:170", e);
            throw new org.omg.CORBA.INTERNAL(e.toString(), 1229125797, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
        }
    }

    public static int getTypeInfo(int valueTag) {
        return valueTag & 6;
    }

    public static boolean isChunkedEncoding(int valueTag) {
        return (valueTag & 8) != 0;
    }

    public static boolean isCodeBasePresent(int valueTag) {
        return (valueTag & 1) != 0;
    }

    /**
     * Whether a value of the local class sent under repositoryID must be read
     * through the sender's FullValueDescription: true when the class hashes
     * differ. Differing serial version UIDs make the classes incompatible
     * unless the partner computes them the old way.
     */
    public static boolean useFullValueDescription(Class clazz, String repositoryID, boolean oldSUID) throws IOException {
        RepositoryId sent = cache.getId(repositoryID);
        RepositoryId local = cache.getId(createForAnyType(clazz));
        if (!oldSUID && sent.suid != local.suid) {
            throw new InvalidClassException(clazz.getName(), "Local class not compatible: stream SUID "
                    + hex(sent.suid) + " local SUID " + hex(local.suid));
        }
        return sent.hash != local.hash;
    }

    public Class getClassFromType() throws ClassNotFoundException {
        return getClassFromType(null, null, null);
    }

    public Class getClassFromType(String codebase, ClassLoader loader) throws ClassNotFoundException {
        return getClassFromType(null, codebase, loader);
    }

    public Class getClassFromType(Class expectedType, String codebase, ClassLoader loader) throws ClassNotFoundException {
        if (expectedType != null && expectedType.getName().equals(className))
            return expectedType;
        for (int i = 0; i < primitives.length; i++) {
            if (primitives[i][0].equals(className))
                return primitiveClasses[i];
        }
        return Utility.loadClassForClass(className, codebase, loader, expectedType,
                expectedType == null ? null : expectedType.getClassLoader());
    }

    public String getClassName() {
        return className;
    }

    public boolean isIDLType() {
        return idl;
    }

    public boolean isProxy() {
        return !idl && className.substring(className.lastIndexOf('.') + 1).startsWith("$Proxy");
    }

    public boolean isSequence() {
        return !idl && className.startsWith("[");
    }

    public String toString() {
        return id;
    }

    public static class Cache
    {
        private final Hashtable ids = new Hashtable();

        public RepositoryId getId(String repositoryID) {
            RepositoryId rid = (RepositoryId) ids.get(repositoryID);
            if (rid == null) {
                rid = new RepositoryId(repositoryID);
                ids.put(repositoryID, rid);
            }
            return rid;
        }
    }

}
