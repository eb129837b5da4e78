/*
 * CodeBase_Tie passes each call to an implementation of these methods; meta, metas and bases take
 * repository ids, and implementation and implementations return codebase strings per id.
 */
package com.ibm.org.omg.SendingContext;

import com.ibm.org.omg.CORBA.ValueDefPackage.FullValueDescription;

/** The operations of the OMG SendingContext::CodeBase interface. */
public interface CodeBaseOperations
{
    org.omg.CORBA.Repository get_ir();
    String implementation(String repositoryID);
    String[] implementations(String[] repositoryIDs);
    FullValueDescription meta(String repositoryID);
    FullValueDescription[] metas(String[] repositoryIDs);
    String[] bases(String repositoryID);
}
