package com.ibm.CORBA.ras;

import com.ibm.rmi.ras.BufferedTrcLogger;
import com.ibm.rmi.ras.ORBLogger;

/**
 * The ORB's trace and message loggers and their switches. Until an ORB
 * installs the loggers of its RAS manager, trace goes to the buffered
 * logger and is written out once the ORB's trace logger exists.
 */
public class ORBRas
{
    public static boolean isTrcLogging = false;
    public static boolean isMsgLogging = false;
    public static boolean isRunningInApplet = false;

    public static ORBLogger orbTrcLogger = BufferedTrcLogger.instance();
    public static ORBLogger orbMsgLogger = new ORBLogger(false);
}
