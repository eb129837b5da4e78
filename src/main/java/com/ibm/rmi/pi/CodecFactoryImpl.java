package com.ibm.rmi.pi;

import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.Encoding;

public class CodecFactoryImpl extends LocalObject implements CodecFactory
{
    public CodecFactoryImpl(com.ibm.rmi.corba.ORB orb) {
        throw new NO_IMPLEMENT("GAP CodecFactoryImpl.CodecFactoryImpl");
    }

    public Codec create_codec(Encoding enc) throws UnknownEncoding {
        throw new NO_IMPLEMENT("GAP CodecFactoryImpl.create_codec");
    }
}
