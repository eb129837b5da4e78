package com.ibm.rmi.util;

import java.util.Properties;
import org.omg.CORBA.NO_IMPLEMENT;

public class SourcedProperties extends Properties
{
    public SourcedProperties() {
        throw new NO_IMPLEMENT("GAP SourcedProperties.SourcedProperties");
    }

    public SourcedProperties(Properties props, String source) {
        throw new NO_IMPLEMENT("GAP SourcedProperties.SourcedProperties");
    }

    public void setDefaultSource(String source) {
        throw new NO_IMPLEMENT("GAP SourcedProperties.setDefaultSource");
    }

    public String getSource(String key) {
        throw new NO_IMPLEMENT("GAP SourcedProperties.getSource");
    }
}
