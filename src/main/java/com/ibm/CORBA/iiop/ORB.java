package com.ibm.CORBA.iiop;

import com.ibm.rmi.ClientGIOP;
import com.ibm.rmi.iiop.Connection;
import org.omg.CORBA.NO_IMPLEMENT;

public class ORB extends com.ibm.rmi.iiop.ORB
{
    public ORB() {
        throw new NO_IMPLEMENT("GAP ORB.ORB");
    }

    public static ServiceContext createServiceContext(int id, byte[] data) {
        throw new NO_IMPLEMENT("GAP ORB.createServiceContext");
    }

    public void createBootstrapServer(Object initialServices) {
        throw new NO_IMPLEMENT("GAP ORB.createBootstrapServer");
    }

    protected ClientGIOP getClientGIOP() {
        throw new NO_IMPLEMENT("GAP ORB.getClientGIOP");
    }

    protected CDRInputStream newInputStream(byte[] b, int start) {
        throw new NO_IMPLEMENT("GAP ORB.newInputStream");
    }

    protected CDRInputStream newInputStream(byte[] b, int start, int size, int gv) {
        throw new NO_IMPLEMENT("GAP ORB.newInputStream");
    }

    protected CDRInputStream newInputStream(byte[] byteBuffer, int bufSize, boolean bigEndian) {
        throw new NO_IMPLEMENT("GAP ORB.newInputStream");
    }

    protected CDRInputStream newInputStream(byte[] byteBuffer, int bufSize, boolean bigEndian, int bg_size, int gv) {
        throw new NO_IMPLEMENT("GAP ORB.newInputStream");
    }

    protected CDROutputStream newOutputStream() {
        throw new NO_IMPLEMENT("GAP ORB.newOutputStream");
    }

    protected CDROutputStream newOutputStream(int bufSize, int bufListSize) {
        throw new NO_IMPLEMENT("GAP ORB.newOutputStream");
    }

    protected IIOPOutputStream newOutputStream(Connection conn) {
        throw new NO_IMPLEMENT("GAP ORB.newOutputStream");
    }

    protected IIOPOutputStream newOutputStream(Connection conn, byte major, byte minor) {
        throw new NO_IMPLEMENT("GAP ORB.newOutputStream");
    }

    public void shutdown(boolean wait_for_completion) {
        throw new NO_IMPLEMENT("GAP ORB.shutdown");
    }

    public void destroy() {
        throw new NO_IMPLEMENT("GAP ORB.destroy");
    }
}
