/*
 * Tie servant for a CodeBase. _invoke unmarshals the arguments of each CodeBase operation and
 * calls this object's method of the same name, which passes the call to the target. It then
 * marshals the result into the reply from the ResponseHandler. Its ids list CodeBase then RunTime,
 * so ServerDelegate's _is_a answers true for either of them. Local callers use the same methods
 * and reach the target with no marshalling.
 */
package com.ibm.org.omg.SendingContext;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;
import org.omg.CORBA.AttributeDescription;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Initializer;
import org.omg.CORBA.OperationDescription;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Repository;
import org.omg.CORBA.StringSeqHelper;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueDefPackage.FullValueDescriptionHelper;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * The servant of a CodeBase: dispatches the CodeBase operations to its
 * target, and as a local CodeBase calls the target directly.
 */
public class CodeBase_Tie extends ObjectImpl implements InvokeHandler, CodeBase
{
    /**
     * Most derived first; _ids returns a clone, so callers cannot change this shared array.
     */
    private static final String[] ids = {"IDL:omg.org/SendingContext/CodeBase:1.0",
                                         "IDL:omg.org/SendingContext/RunTime:1.0"};
    /**
     * Every operation is delegated here; this class keeps no other state.
     */
    private final CodeBaseOperations target;

    public CodeBase_Tie(CodeBaseOperations target) {
        this.target = target;
    }

    public String[] _ids() {
        return ids.clone();
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
        OutputStream out;
        if (method.equals("meta")) {
            FullValueDescription fvd = meta(in.read_string());
            out = handler.createReply();
            write(out, fvd);
        } else if (method.equals("metas")) {
            // metas replies with a ulong count followed by each description, written one by one
            // with write.
            FullValueDescription[] fvds = metas(StringSeqHelper.read(in));
            out = handler.createReply();
            out.write_ulong(fvds.length);
            for (int i = 0; i < fvds.length; i++)
                write(out, fvds[i]);
        } else if (method.equals("bases")) {
            String[] bases = bases(in.read_string());
            out = handler.createReply();
            StringSeqHelper.write(out, bases);
        } else if (method.equals("implementation")) {
            String url = implementation(in.read_string());
            out = handler.createReply();
            // A null implementation is sent as the empty string.
            out.write_string(url == null ? "" : url);
        } else if (method.equals("implementations")) {
            String[] urls = implementations(StringSeqHelper.read(in));
            out = handler.createReply();
            for (int i = 0; i < urls.length; i++)
                urls[i] = urls[i] == null ? "" : urls[i];
            StringSeqHelper.write(out, urls);
        } else {
            // Any other name, get_ir included, raises BAD_OPERATION with completion maybe.
            throw new BAD_OPERATION(method, 1330446337, CompletionStatus.COMPLETED_MAYBE);
        }
        return out;
    }

    /** Writes the OMG CORBA::ValueDef::FullValueDescription struct; the parts this ORB does not keep are empty. */
    private static void write(OutputStream out, FullValueDescription fvd) {
        // Takes the text after the first colon; e.g. "IDL:demo/Point:1.0" becomes
        // "demo/Point:1.0".
        String name = fvd.id.substring(fvd.id.indexOf(':') + 1);
        // Cuts at the next colon, giving "demo/Point"; with no second colon, indexOf is -1,
        // Math.max makes it 0, and the name becomes empty.
        name = name.substring(0, Math.max(name.indexOf(':'), 0));
        // Keeps the text after the last '.' or '/', giving "Point".
        name = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('/')) + 1);
        ORB orb = out.orb();
        // Parts not kept here are empty arrays or strings, the version is fixed at "1.0", and a
        // null base_value becomes "". The type is a value TypeCode, VM_CUSTOM or VM_NONE according
        // to is_custom, with a tk_null concrete base.
        FullValueDescriptionHelper.write(out, new org.omg.CORBA.ValueDefPackage.FullValueDescription(
                name, fvd.id, false, fvd.is_custom, "", "1.0", new OperationDescription[0],
                new AttributeDescription[0], fvd.members, new Initializer[0], fvd.supported_interfaces,
                new String[0], false, fvd.base_value == null ? "" : fvd.base_value,
                orb.create_value_tc(fvd.id, name, fvd.is_custom ? org.omg.CORBA.VM_CUSTOM.value
                        : org.omg.CORBA.VM_NONE.value, orb.get_primitive_tc(TCKind.tk_null), fvd.members)));
    }

    public Repository get_ir() {
        return target.get_ir();
    }

    public String implementation(String repositoryID) {
        return target.implementation(repositoryID);
    }

    public String[] implementations(String[] repositoryIDs) {
        return target.implementations(repositoryIDs);
    }

    /**
     * Local calls reach the target directly, without going through _invoke.
     */
    public FullValueDescription meta(String repositoryID) {
        return target.meta(repositoryID);
    }

    public FullValueDescription[] metas(String[] repositoryIDs) {
        return target.metas(repositoryIDs);
    }

    public String[] bases(String repositoryID) {
        return target.bases(repositoryID);
    }
}
