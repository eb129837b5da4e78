package com.ibm.CORBA.iiop;

import java.util.Arrays;

/**
 * An object key: 'O','K','E','Y', the server subcontract id (big endian int)
 * and the user key. A key of any other form has subcontract id -1 and is all user key.
 */
public class ObjectKey
{
    private static final byte[] MAGIC = {'O', 'K', 'E', 'Y'};

    private final byte[] bytes;

    public ObjectKey(byte[] bytes) {
        this.bytes = bytes;
    }

    public ObjectKey(int scid, byte[] userKey) {
        bytes = Arrays.copyOf(MAGIC, 8 + userKey.length);
        for (int i = 0; i < 4; i++)
            bytes[4 + i] = (byte) (scid >>> (24 - 8 * i));
        System.arraycopy(userKey, 0, bytes, 8, userKey.length);
    }

    private boolean hasLayout() {
        return bytes.length >= 8 && Arrays.equals(bytes, 0, 4, MAGIC, 0, 4);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getSubcontractId() {
        if (!hasLayout()) return -1;
        int scid = 0;
        for (int i = 4; i < 8; i++)
            scid = (scid << 8) | (bytes[i] & 0xFF);
        return scid;
    }

    public byte[] getUserKey() {
        return hasLayout() ? Arrays.copyOfRange(bytes, 8, bytes.length) : bytes;
    }

    public boolean equals(Object obj) {
        return obj instanceof ObjectKey && Arrays.equals(bytes, ((ObjectKey) obj).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public String toString() {
        return "ObjectKey(" + getSubcontractId() + "," + new String(getUserKey(), java.nio.charset.StandardCharsets.ISO_8859_1) + ")";
    }
}
