package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.Plugin;
import java.util.List;
import org.omg.CORBA.NO_IMPLEMENT;

public class PluginRegistry
{
    public PluginRegistry(ORB orb) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.PluginRegistry");
    }

    public void loadPrereqPluginsGroupOne(List plugClasses) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.loadPrereqPluginsGroupOne");
    }

    public void loadPrereqPluginsGroupTwo(List plugClasses) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.loadPrereqPluginsGroupTwo");
    }

    public void loadPrereqPluginsGroupThree(List plugClasses) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.loadPrereqPluginsGroupThree");
    }

    public void loadPlugins(List plugClasses) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.loadPlugins");
    }

    public Object getElement(String type) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.getElement");
    }

    public Plugin getPlugin(String type) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.getPlugin");
    }

    public Plugin[] getPlugins(String type) {
        throw new NO_IMPLEMENT("GAP PluginRegistry.getPlugins");
    }

    public Plugin[] getPlugins() {
        throw new NO_IMPLEMENT("GAP PluginRegistry.getPlugins");
    }
}
