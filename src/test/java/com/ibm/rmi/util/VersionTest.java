/*
 * Checks that Version.main prints Version.MAIN, which ends with this ORB's major in hex and its
 * minor. It then checks that each PartnerVersionUtil predicate gives current behaviour for this
 * ORB's own major and minor, for an unknown partner (-1) and for the given extended bits. For
 * older majors the predicates must give the old behaviour.
 */
package com.ibm.rmi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest
{
    @Test
    public void mainPrintsTheBuildAndPartnerVersion() {
        PrintStream old = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer, so everything main prints is captured
        // before it is read.
        System.setOut(new PrintStream(bytes, true));
        try {
            Version.main(new String[0]);
        } finally {
            // The real System.out is restored even if main throws.
            System.setOut(old);
        }
        assertEquals(Version.MAIN, bytes.toString().trim());
        assertTrue(Version.MAIN.endsWith(" version "
            + Integer.toHexString(PartnerVersionUtil.getORB_MAJOR()) + ":" + PartnerVersionUtil.getORB_MINOR()));
        Version.checkVersions();
    }

    @Test
    public void predicatesGiveCurrentBehaviourToThisOrbAndOldBehaviourToOldPartners() {
        short major = PartnerVersionUtil.getORB_MAJOR();
        short minor = PartnerVersionUtil.getORB_MINOR();
        // A partner major that the predicates below treat as older than this ORB.
        short old = 0x1200;
        assertTrue(PartnerVersionUtil.isORB14OrGreater(major, minor));
        assertFalse(PartnerVersionUtil.isORB14OrGreater((short) 0x1300, minor));
        assertTrue(PartnerVersionUtil.useWChar(major, minor));
        assertFalse(PartnerVersionUtil.useWChar(old, minor));
        assertFalse(PartnerVersionUtil.useOldSUID(major, minor));
        assertTrue(PartnerVersionUtil.useOldSUID(old, minor));
        assertFalse(PartnerVersionUtil.useOldNestingDepths(major, minor));
        assertTrue(PartnerVersionUtil.useOldNestingDepths((short) 0x1300, minor));
        assertFalse(PartnerVersionUtil.noWCharCodeset(major, minor));
        assertTrue(PartnerVersionUtil.noWCharCodeset(old, minor));
        assertFalse(PartnerVersionUtil.needAnOldCalendar(major, minor));
        assertTrue(PartnerVersionUtil.needAnOldCalendar(old, minor));
        assertTrue(PartnerVersionUtil.consumeDefaultFields(major, minor));
        assertFalse(PartnerVersionUtil.consumeDefaultFields(old, minor));
        assertFalse(PartnerVersionUtil.sendJavaCharAsIDLChar(major, minor));
        assertTrue(PartnerVersionUtil.useOldChar(old, minor));
        // An unknown partner (no partner version) gets the current behaviour
        assertFalse(PartnerVersionUtil.useOldSUID((short) -1, (short) -1));
        // Extended version bits
        assertTrue(PartnerVersionUtil.requestContextsAreCached(major, minor, (short) 1));
        // The third argument supplies extended version bits; with -1 the caches are not assumed.
        assertFalse(PartnerVersionUtil.requestContextsAreCached(major, minor, (short) -1));
        assertTrue(PartnerVersionUtil.useSameConnectionForCallbacks((short) 5));
        assertFalse(PartnerVersionUtil.useSameConnectionForCallbacks((short) 1));
        // pack folds major and minor into one int, which must equal this fixed value.
        assertEquals(0x1420000a, PartnerVersionUtil.pack(major, minor));
    }
}
