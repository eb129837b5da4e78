package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.PropertyManager;
import java.util.Properties;
import org.omg.CORBA.NO_IMPLEMENT;

public class BuiltinPropertyManager implements PropertyManager
{
    public BuiltinPropertyManager(com.ibm.CORBA.iiop.ORB orb) {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.BuiltinPropertyManager");
    }

    public Properties getProperties() {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.getProperties");
    }

    public String[] getPropertyNames() {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.getPropertyNames");
    }

    public static void setSourcedProperty(Properties props, String key, String value, String source) {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.setSourcedProperty");
    }

    public static String getLatestSource(Properties props) {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.getLatestSource");
    }

    public String getProperty(String key) {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.getProperty");
    }

    public boolean setProperty(String key, String value) {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.setProperty");
    }

    public void override(String key, PropertyManager newManager) {
        throw new NO_IMPLEMENT("GAP BuiltinPropertyManager.override");
    }
}
