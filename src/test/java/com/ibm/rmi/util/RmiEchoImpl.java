package com.ibm.rmi.util;

/** Adds one to the box it gets and returns it; throws NO_PERMISSION (minor 7) for a negative n. */
public class RmiEchoImpl implements RmiEcho {
    Box last;

    public Box echo(Box b) {
        if (b.n < 0)
            throw new org.omg.CORBA.NO_PERMISSION("negative", 7, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
        last = b;
        b.n++;
        return b;
    }
}
