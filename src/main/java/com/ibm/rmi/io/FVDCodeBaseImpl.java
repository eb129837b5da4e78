/*
 * Answers a receiver's code base queries by resolving each repository id to a local class through
 * the RepositoryId cache and describing it with ObjectStreamClass. meta builds a
 * FullValueDescription once per id and keeps it in fvds. metas, implementations and bases are
 * built on meta, implementation and the same class lookup. setPartnerVersion decides whether char
 * fields appear as wide chars, and cached descriptions keep the char kind in force when they were
 * built.
 */
package com.ibm.rmi.io;

import com.ibm.CORBA.ras.ORBRas;
import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import com.ibm.org.omg.SendingContext.CodeBaseOperations;
import com.ibm.rmi.util.PartnerVersionUtil;
import com.ibm.rmi.util.RepositoryId;

import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CORBA.PRIVATE_MEMBER;
import org.omg.CORBA.PUBLIC_MEMBER;
import org.omg.CORBA.Repository;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;

/**
 * The sending context's code base: describes the classes of this JVM by
 * repository id, for a receiver whose classes differ.
 */
public class FVDCodeBaseImpl implements CodeBaseOperations
{
    private final Hashtable fvds = new Hashtable();
    /**
     * True until setPartnerVersion says the partner cannot take wchar; after that, char fields are
     * described as tk_char.
     */
    private boolean useWChar = true;

    public void setPartnerVersion(short major, short minor, short extended) {
        useWChar = PartnerVersionUtil.useWChar(major, minor);
    }

    public Repository get_ir() {
        throw new NO_IMPLEMENT("get_ir() not implemented", 1229125922, CompletionStatus.COMPLETED_NO);
    }

    private static Class classFor(String repositoryID) {
        try {
            // An unknown class is logged and reaches the remote caller as BAD_PARAM.
            return RepositoryId.cache.getId(repositoryID).getClassFromType();
        } catch (ClassNotFoundException e) {
            ORBRas.orbTrcLogger.exception(4104L, FVDCodeBaseImpl.class.getName(), "classFor:50", e);
            throw new BAD_PARAM("Unknown class for " + repositoryID, 1229125798, CompletionStatus.COMPLETED_NO);
        }
    }

    public String implementation(String repositoryID) {
        return Util.getCodebase(classFor(repositoryID));
    }

    public String[] implementations(String[] repositoryIDs) {
        String[] urls = new String[repositoryIDs.length];
        // One URL per id, in the same order; a single unknown id fails the whole call.
        for (int i = 0; i < urls.length; i++)
            urls[i] = implementation(repositoryIDs[i]);
        return urls;
    }

    public FullValueDescription[] metas(String[] repositoryIDs) {
        FullValueDescription[] result = new FullValueDescription[repositoryIDs.length];
        for (int i = 0; i < result.length; i++)
            result[i] = meta(repositoryIDs[i]);
        return result;
    }

    public String[] bases(String repositoryID) {
        ArrayList ids = new ArrayList();
        // Nearest superclass first, stopping at the first one that is not serializable; e.g. C
        // extends B extends A, where only A is not serializable, gives just B's id.
        for (Class c = classFor(repositoryID).getSuperclass(); c != null && ObjectStreamClass.lookup(c).isSerializable(); c = c.getSuperclass())
            ids.add(RepositoryId.createForAnyType(c));
        return (String[]) ids.toArray(new String[ids.size()]);
    }

    public FullValueDescription meta(String repositoryID) {
        FullValueDescription fvd = (FullValueDescription) fvds.get(repositoryID);
        if (fvd != null)
            return fvd;
        Class cl = classFor(repositoryID);
        ObjectStreamClass osc = ObjectStreamClass.lookup(cl);
        fvd = new FullValueDescription();
        fvd.id = repositoryID;
        // Marshalling is custom whenever the class has its own writeObject or is Externalizable.
        fvd.is_custom = osc.hasWriteObject() || osc.isExternalizable();
        ObjectStreamClass sup = osc.getSuperclass();
        // Empty base id when there is no superclass or it is not serializable.
        fvd.base_value = sup != null && sup.isSerializable() ? RepositoryId.createForAnyType(sup.forClass()) : "";
        // Interfaces are listed only for dynamic proxy classes; other classes report none.
        Class[] interfaces = Proxy.isProxyClass(cl) ? cl.getInterfaces() : new Class[0];
        fvd.supported_interfaces = new String[interfaces.length];
        for (int i = 0; i < interfaces.length; i++)
            fvd.supported_interfaces[i] = RepositoryId.createForAnyType(interfaces[i]);
        ObjectStreamField[] fields = osc.getFieldsNoCopy();
        fvd.members = new ValueMember[fields.length];
        String definedIn = RepositoryId.createForAnyType(cl);
        for (int i = 0; i < fields.length; i++) {
            ObjectStreamField f = fields[i];
            // Access is public only for a member backed by a public class field;
            // serialPersistentFields entries with no matching field count as private.
            boolean pub = f.getField() != null && Modifier.isPublic(f.getField().getModifiers());
            // Members follow ObjectStreamClass order (primitives first, then by name); primitives
            // carry an empty type id.
            fvd.members[i] = new ValueMember(f.getName(), f.isPrimitive() ? "" : RepositoryId.createForAnyType(f.getType()),
                    definedIn, "1.0", typeCode(f), null, pub ? PUBLIC_MEMBER.value : PRIVATE_MEMBER.value);
        }
        fvds.put(repositoryID, fvd);
        return fvd;
    }

    /** The TypeCode of a field's type by the Java-to-IDL mapping; only its kind is read back. */
    private TypeCode typeCode(ObjectStreamField f) {
        ORB orb = ORB.init();
        if (f.isPrimitive()) {
            TCKind kind = ObjectStreamClass.primitiveKind(f.getTypeCode());
            // E.g. a char field maps to tk_wchar, or to tk_char when the partner does not use
            // wchar.
            return orb.get_primitive_tc(kind == TCKind.tk_wchar && !useWChar ? TCKind.tk_char : kind);
        }
        ObjectStreamClass osc = f.getObjectStreamClass();
        String id = RepositoryId.createForAnyType(f.getType());
        String name = f.getType().getName();
        // Checks run in this order and the first match wins; String becomes a boxed wstring and
        // anything else a value TypeCode with no members.
        if (osc.isAny())
            return orb.get_primitive_tc(TCKind.tk_any);
        if (osc.isRemoteInterface())
            return orb.create_interface_tc(id, name);
        // The null argument only picks the CDROutputStream overload; the stream is not used.
        if (osc.isAbstractInterface((com.ibm.rmi.iiop.CDROutputStream) null))
            return orb.create_abstract_interface_tc(id, name);
        if (f.getType() == String.class)
            return orb.create_value_box_tc(id, "WStringValue", orb.create_wstring_tc(0));
        return orb.create_value_tc(id, name, org.omg.CORBA.VM_NONE.value, orb.get_primitive_tc(TCKind.tk_null), new ValueMember[0]);
    }
}
