package com.ibm.rmi.io;

import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract class OutputStreamHook extends ObjectOutputStream
{
    public OutputStreamHook() throws IOException { super(); }
}
