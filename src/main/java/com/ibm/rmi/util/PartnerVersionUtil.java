package com.ibm.rmi.util;

/**
 * The partner version of this ORB and the rules that depend on the partner
 * version of the ORB at the other end of a connection. A partner version is
 * a major number (0x1300 for a 1.3.x ORB, 0x1400 and above for a 1.4.x ORB)
 * and a minor number (the service level); an unknown partner (a major of zero
 * or below, as for an ORB that sends no partner version) gets the current
 * behaviour, as this ORB does.
 */
public class PartnerVersionUtil
{
    private static final short ORB_MAJOR = 0x1420;
    private static final short ORB_MINOR = 10;

    private static final int MAJOR_13 = 0x1300;
    private static final int MAJOR_14 = 0x1400;

    /** Extended version bit: the partner caches request service contexts. */
    private static final int EXT_CONTEXTS_CACHED = 1;
    /** Extended version bit: the partner takes callbacks on its own connection. */
    private static final int EXT_CLIENT_CALLBACKS = 4;

    public static short getORB_MAJOR() {
        return ORB_MAJOR;
    }

    public static short getORB_MINOR() {
        return ORB_MINOR;
    }

    public static int pack(short major, short minor) {
        return (major << 16) | (minor & 0xFFFF);
    }

    private static boolean olderThan(short major, int limit) {
        return major > 0 && major < limit;
    }

    public static boolean isORB14OrGreater(short major, short minor) {
        return major >= MAJOR_14;
    }

    /** A partner before 1.3 has no wchar support in its code base. */
    public static boolean useWChar(short major, short minor) {
        return !olderThan(major, MAJOR_13);
    }

    /** A partner before 1.3 computes serial version UIDs the old way. */
    public static boolean useOldSUID(short major, short minor) {
        return olderThan(major, MAJOR_13);
    }

    /** A partner before 1.4 counts value nesting depths the old way. */
    public static boolean useOldNestingDepths(short major, short minor) {
        return olderThan(major, MAJOR_14);
    }

    /** A partner before 1.3 sends no wchar code set. */
    public static boolean noWCharCodeset(short major, short minor) {
        return olderThan(major, MAJOR_13);
    }

    /** A partner before 1.3 has the old java.util.Calendar fields. */
    public static boolean needAnOldCalendar(short major, short minor) {
        return olderThan(major, MAJOR_13);
    }

    /** A partner before 1.3 writes no default fields it needs consumed. */
    public static boolean consumeDefaultFields(short major, short minor) {
        return !olderThan(major, MAJOR_13);
    }

    /** A partner before 1.3 sends Java chars as IDL chars. */
    public static boolean sendJavaCharAsIDLChar(short major, short minor) {
        return olderThan(major, MAJOR_13);
    }

    /** A partner before 1.3 writes char arrays the old way. */
    public static boolean useOldChar(short major, short minor) {
        return olderThan(major, MAJOR_13);
    }

    public static boolean requestContextsAreCached(short major, short minor, short extended) {
        return extended != -1 && (extended & EXT_CONTEXTS_CACHED) != 0;
    }

    public static boolean useSameConnectionForCallbacks(short extended) {
        return extended != -1 && (extended & EXT_CLIENT_CALLBACKS) != 0;
    }
}
