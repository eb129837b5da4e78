package com.ibm.rmi.io;

import java.io.IOException;
import java.io.ObjectInputStream;

public abstract class InputStreamHook extends ObjectInputStream
{
    public InputStreamHook() throws IOException { super(); }
}
