/*
 * narrow returns null, or an object that is already a CodeBase, unchanged. Otherwise it asks the
 * object _is_a for the CodeBase id, throws BAD_PARAM if the answer is no, and returns a new
 * FVDCodeBaseDelegate stub that shares the object's delegate.
 */
package com.ibm.org.omg.SendingContext;

import com.ibm.rmi.iiop.FVDCodeBaseDelegate;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.ObjectImpl;

public class CodeBaseHelper
{
    private static final String _id = "IDL:omg.org/SendingContext/CodeBase:1.0";

    public static CodeBase narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof CodeBase)
            return (CodeBase) obj;
        if (!obj._is_a(_id))
            throw new BAD_PARAM("Not a " + _id, 1330446338, CompletionStatus.COMPLETED_NO);
        FVDCodeBaseDelegate stub = new FVDCodeBaseDelegate();
        stub._set_delegate(((ObjectImpl) obj)._get_delegate());
        return stub;
    }
}
