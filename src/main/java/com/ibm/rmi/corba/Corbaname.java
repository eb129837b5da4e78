/*
 * Resolves the corbaloc part through Corbaloc, treats that object as a naming context and resolves
 * in it the unescaped name after '#'. An empty name returns the context itself, and a naming
 * failure becomes BAD_PARAM.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.ras.ORBRas;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming._NamingContextExtStub;

/** corbaname:<corbaloc addresses>[/key]#name: the key (default NameService) names a NamingContextExt that resolves the name. */
public class Corbaname extends Corbaloc
{
    private String name;

    public Corbaname(String url) {
        super(url);
        // The NameService default applies to iiop addresses too, not only to rir:.
        if (key.length == 0) key = "NameService".getBytes();
        int hash = url.indexOf('#');
        // Escapes become bytes first and the bytes are then decoded as UTF-8, so "%C3%A9" becomes
        // one character.
        name = hash < 0 ? "" : new String(unescape(url.substring(hash + 1)), java.nio.charset.StandardCharsets.UTF_8);
    }

    public org.omg.CORBA.Object resolve(ORB orb) {
        org.omg.CORBA.Object obj = super.resolve(orb);
        if (ORBRas.isTrcLogging) ORBRas.orbTrcLogger.trace(4100L, this, "resolve:25", name);
        if (name.length() == 0) return obj;
        NamingContextExt context;
        if (obj instanceof NamingContextExt) {
            context = (NamingContextExt) obj;
        } else {
            // A reference that is not already typed gets a NamingContextExt stub that shares its
            // delegate, with no remote _is_a check.
            context = new _NamingContextExtStub();
            ((ObjectImpl) context)._set_delegate(((ObjectImpl) obj)._get_delegate());
        }
        try {
            // Any naming user exception, such as an unknown name, is rethrown as BAD_PARAM with
            // completion NO.
            return context.resolve_str(name);
        } catch (UserException e) {
            ORBRas.orbTrcLogger.exception(4104L, this, "resolve:39", e);
            throw new BAD_PARAM("corbaname: cannot resolve " + name + ": " + e, 1330446346, CompletionStatus.COMPLETED_NO);
        }
    }
}
