/*
 * Builds codecs for CDR encapsulation 1.0 to 1.2; any other format or version is rejected with
 * UnknownEncoding.
 */
package com.ibm.rmi.pi;

import org.omg.CORBA.LocalObject;
import org.omg.IOP.Codec;
import org.omg.IOP.CodecFactory;
import org.omg.IOP.CodecFactoryPackage.UnknownEncoding;
import org.omg.IOP.ENCODING_CDR_ENCAPS;
import org.omg.IOP.Encoding;

public class CodecFactoryImpl extends LocalObject implements CodecFactory
{
    private final com.ibm.rmi.corba.ORB orb;

    public CodecFactoryImpl(com.ibm.rmi.corba.ORB orb) {
        this.orb = orb;
    }

    public Codec create_codec(Encoding enc) throws UnknownEncoding {
        // For example, version 1.3 or any major version but 1 fails here; the minor version is
        // passed on to the codec.
        if (enc.format != ENCODING_CDR_ENCAPS.value || enc.major_version != 1
            || enc.minor_version < 0 || enc.minor_version > 2)
            throw new UnknownEncoding();
        return new CodecImpl(orb, enc.minor_version);
    }
}
