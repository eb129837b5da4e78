/*
 * CORBA CodeBase type combining its operations with SendingContext RunTime.
 */
package com.ibm.org.omg.SendingContext;

import org.omg.SendingContext.RunTime;

public interface CodeBase extends CodeBaseOperations, RunTime
{

}
