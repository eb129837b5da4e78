/*
 * Stand-in for the vendor JVM's com.ibm.jvm.classloader.TransientAllocation,
 * which a standard JDK lacks: a marker interface.
 */
package com.ibm.jvm.classloader;

public interface TransientAllocation
{
}
