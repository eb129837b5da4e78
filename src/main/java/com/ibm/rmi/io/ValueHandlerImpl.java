package com.ibm.rmi.io;

import java.io.Serializable;
import javax.rmi.CORBA.ValueHandler;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.SendingContext.RunTime;

public class ValueHandlerImpl implements ValueHandler
{
    public void writeValue(OutputStream out, Serializable value) {
        throw new NO_IMPLEMENT("GAP ValueHandlerImpl.writeValue");
    }

    public Serializable readValue(InputStream in, int offset, Class clz, String repositoryID, RunTime sender) {
        throw new NO_IMPLEMENT("GAP ValueHandlerImpl.readValue");
    }

    public String getRMIRepositoryID(Class clz) {
        throw new NO_IMPLEMENT("GAP ValueHandlerImpl.getRMIRepositoryID");
    }

    public boolean isCustomMarshaled(Class clz) {
        throw new NO_IMPLEMENT("GAP ValueHandlerImpl.isCustomMarshaled");
    }

    public RunTime getRunTimeCodeBase() {
        throw new NO_IMPLEMENT("GAP ValueHandlerImpl.getRunTimeCodeBase");
    }

    public Serializable writeReplace(Serializable value) {
        throw new NO_IMPLEMENT("GAP ValueHandlerImpl.writeReplace");
    }
}
