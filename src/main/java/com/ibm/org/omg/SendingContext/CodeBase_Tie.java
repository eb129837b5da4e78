package com.ibm.org.omg.SendingContext;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public class CodeBase_Tie extends ObjectImpl implements InvokeHandler
{
    public CodeBase_Tie(CodeBaseOperations target) {
        throw new NO_IMPLEMENT("GAP CodeBase_Tie.CodeBase_Tie");
    }

    public String[] _ids() {
        throw new NO_IMPLEMENT("GAP CodeBase_Tie._ids");
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
        throw new NO_IMPLEMENT("GAP CodeBase_Tie._invoke");
    }
}
