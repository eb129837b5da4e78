/*
 * Stand-in for the vendor JVM's com.ibm.jvm.Constants, which a standard JDK
 * lacks: only the constant the ORB reads.
 */
package com.ibm.jvm;

public class Constants
{
    /** Name of the ORB properties file in java.home/lib and user.home. */
    public static final String orb_properties = "orb.properties";
}
