/*
 * Wraps a byte array as a UserKey compared by content: equals accepts any UserKey with equal
 * bytes, and hashCode agrees, so equal keys match in hash lookups.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;
import java.util.Arrays;

public class UserKeyImpl implements UserKey
{
    private final byte[] key;

    public UserKeyImpl(byte[] key) {
        this.key = key;
    }

    public byte[] getBytes() {
        return key;
    }

    public boolean equals(Object obj) {
        return obj instanceof UserKey && Arrays.equals(key, ((UserKey) obj).getBytes());
    }

    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
