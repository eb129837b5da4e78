/*
 * Builds the ORB's version strings from fixed build constants and the major and minor numbers from
 * PartnerVersionUtil, and checks that ORB generation against the running JDK. The static strings
 * are computed in declaration order at class initialization, so PARTNER_VERSION calls into
 * PartnerVersionUtil as soon as the class loads. checkVersions reduces the java.version property
 * to "major.minor", parses it as a number and compares it with 1.4, turning any mismatch into a
 * CORBA INITIALIZE exception. logVersions writes FULL and the VM's full version to the trace only
 * when trace logging is on, and main prints MAIN.
 */
package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INITIALIZE;

/**
 * This class provides the ORB build and version information and
 * checks it against the running JDK.
 **/
public class Version
{
    public static final String   PROJECT_NAME = "IBM Java ORB";
    public static final String   BUILD        = "orb142-20071130";
    public static final String   FULL         = PROJECT_NAME +
                                                " build " + BUILD +
                                                " (SR10)";
    /**
     * Major is rendered in hexadecimal and minor in decimal, so a major of 20 and a minor of 3
     * would give "14:3".
     */
    public static final String   PARTNER_VERSION = 
        Integer.toHexString( getVersionMajor() ) 
        + ":" + getVersionMinor();
    /**
     * Relies on FULL and PARTNER_VERSION being declared above, because static initializers run in
     * textual order.
     */
    public static final String   MAIN         = FULL + 
        " version " + PARTNER_VERSION;
    /**
     * Class name passed to every trace and exception log call below.
     */
    private static final String  thisClassName = 
                                                 "com.ibm.rmi.util.Version";

                                                 public static String asString() { 
                                                     return FULL;
                                                 }

    public static String getBuildLevel() { 
        return BUILD;
    }
                                                  /**
                                                   * Returns the ORB major version
                                                   */
                                                  public static short getVersionMajor() {
       return PartnerVersionUtil.getORB_MAJOR();                              
    }
        /**
         * Returns the ORB minor version
         */
        public static short getVersionMinor() {
       return PartnerVersionUtil.getORB_MINOR();   
    }
                                                  /**
                                                   * Returns the JDK version as major.minor
                                                   */
   private static String getBaseversion() {
      // The read runs inside doPrivileged so it can succeed under a security manager even when
      // calling code lacks property permission.
      String version = (String)AccessController.doPrivileged(
         new PrivilegedAction() {
            public Object run() {
               // The returned substring stops before the second dot: for "1.4.2" the first dot is
               // at 1, the search from 2 finds 3, giving "1.4". A value with one dot makes indexOf
               // return -1 and substring throw.
               return System.getProperty("java.version"); }}); 
               // Dig out the version in major.minor
               return version.substring(0,version.indexOf('.', version.indexOf('.')+1 )); }
    
    /**
     * Lazily filled by logVersions and kept for later calls.
     */
    private static String fullversion = null;
    private static String getFullversion() {
       // Same privileged read for java.fullversion; System.getProperty yields null if the VM does
       // not set it.
       return (String)AccessController.doPrivileged(
         new PrivilegedAction() {
            public Object run() {
               return System.getProperty("java.fullversion"); }});}
                                                  /**
                                                   * Logs the ORB build and the VM version in the RAS trace
                                                   */
                                                  public static void logVersions() {
                                                      // When tracing is off nothing is read or logged.
                                                      if (ORBRas.isTrcLogging) {
                                                          // A null result leaves the cache empty, so the
                                                          // property is read again on the next traced call.
                                                          if (fullversion == null) fullversion = getFullversion();
                                                          ORBRas.orbTrcLogger.trace( 8208L, thisClassName, 
                                                              "logVersions:126",  FULL );
                                                          ORBRas.orbTrcLogger.trace( 8208L, thisClassName, 
                                                                         "logVersions:130", 
                                                                         fullversion);}}
                                                  /**
                                                   * Checks the VM and ORB versions are compatible
                                                   */
                                                  public static void checkVersions() {
                                                      String baseversion = getBaseversion();
                                                      short versionMajor    = getVersionMajor();
                                                      short versionMinor    = getVersionMinor();
                                                      // A NumberFormatException from this parse happens
                                                      // outside the try and propagates unchanged rather
                                                      // than as INITIALIZE.
                                                      double doubleVersion    = Double.valueOf(baseversion).doubleValue();
                                                      String message = "";
                                                      // Both mismatch branches throw a plain Exception
                                                      // caught just below, so each is logged and rethrown
                                                      // as a single INITIALIZE.
                                                      try {
                                                          // An ORB older than the 1.4 line on a JDK of 1.4 or
                                                          // later.
                                                          if (!PartnerVersionUtil.isORB14OrGreater(versionMajor, versionMinor) && doubleVersion >= 1.4) {
                                                              message = 
                                                                  "Cannot use a 1.3.x ORB with a 1.4.x JDK";
                                                              System.err.println(message);
                                                              throw new Exception(message);}
                                                          // The reverse mismatch; the two conditions exclude
                                                          // each other, and matching pairs fall through
                                                          // silently.
                                                          if (PartnerVersionUtil.isORB14OrGreater(versionMajor, versionMinor) && doubleVersion < 1.4) {
                                                              message = "Cannot use a 1.4.x ORB with a 1.3.x JDK";
                                                              System.err.println(message);
                                                              throw new Exception(message);}
                                                      } catch (Exception exc) {
                                                          // Logged without checking isTrcLogging, unlike
                                                          // logVersions.
                                                          ORBRas.orbTrcLogger.exception( 4104L, thisClassName, 
                                                                         "checkVersions:165",exc );
                                                          // COMPLETED_NO signals that no request work was done
                                                          // before the failure.
                                                          throw new INITIALIZE(exc.toString(),
                                                                         0x4942F505,
                                                              CompletionStatus.COMPLETED_NO);}}
                                                  /**
                                                   * Simply prints the version information to System.out
                                                   */
                                                  public static void main( String args[] ) {
                                                      // Prints FULL followed by " version " and
                                                      // PARTNER_VERSION.
                                                      System.out.println(MAIN);
                                                  }
}
