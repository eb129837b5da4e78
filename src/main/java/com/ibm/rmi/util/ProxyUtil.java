package com.ibm.rmi.util;

import com.ibm.CORBA.ras.ORBRas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;

/** Calls a local servant's method for the proxy servant of a local stub. */
public class ProxyUtil
{
    /** Calls method on servant with the ORB's privileges; the servant's exception is thrown as is. */
    public static Object invokeWithPrivilege(com.ibm.rmi.corba.ORB orb, final Method method, final Object[] args, final Object servant) throws Throwable {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    return method.invoke(servant, args);
                }
            });
        } catch (PrivilegedActionException e) {
            Throwable t = e.getException();
            throw t instanceof InvocationTargetException ? ((InvocationTargetException) t).getTargetException() : t;
        }
    }

    /**
     * Calls the servant's method that has the name and parameter type names of
     * the proxy's method; arguments and result whose classes come from another
     * class loader are copied by serialization into the loader that needs them.
     */
    public static Object invokeWithClassLoaders(com.ibm.rmi.corba.ORB orb, Method method, Object[] args, Object servant, Object proxy) throws Throwable {
        Method target = null;
        Method[] methods = servant.getClass().getMethods();
        for (int i = 0; i < methods.length && target == null; i++)
            if (methods[i].getName().equals(method.getName()) && sameNames(methods[i].getParameterTypes(), method.getParameterTypes()))
                target = methods[i];
        if (target == null) {
            BAD_OPERATION e = new BAD_OPERATION("Servant has no method " + method, 1229124122, CompletionStatus.COMPLETED_NO);
            ORBRas.orbTrcLogger.exception(4104L, "com.ibm.rmi.util.ProxyUtil", "invokeWithClassLoaders:51", e);
            throw e;
        }
        Class[] types = target.getParameterTypes();
        Object[] copies = args == null ? null : new Object[args.length];
        for (int i = 0; copies != null && i < copies.length; i++)
            copies[i] = copy(args[i], types[i]);
        return copy(invokeWithPrivilege(orb, target, copies, servant), method.getReturnType());
    }

    private static boolean sameNames(Class[] a, Class[] b) {
        if (a.length != b.length)
            return false;
        for (int i = 0; i < a.length; i++)
            if (!a[i].getName().equals(b[i].getName()))
                return false;
        return true;
    }

    // The object as an instance of type: itself when it is one, else a copy made in type's class loader.
    private static Object copy(Object obj, Class type) throws IOException, ClassNotFoundException {
        if (obj == null || type.isPrimitive() || type.isInstance(obj))
            return obj;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        final ClassLoader loader = type.getClassLoader();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    return Class.forName(desc.getName(), false, loader);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        };
        Object result = in.readObject();
        if (!type.isInstance(result))
            throw new MARSHAL("Cannot pass " + obj.getClass() + " as " + type, 1229125828, CompletionStatus.COMPLETED_NO);
        return result;
    }
}
