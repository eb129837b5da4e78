/*
 * Keeps a source string beside each property in a separate map, updated by every put, by
 * setProperty with a source and by remove, and read back through getSource.
 */
package com.ibm.rmi.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Properties that remember where each value came from: a value put while a
 * default source is set is recorded with that source.
 */
public class SourcedProperties extends Properties
{
    private final Map sources = new HashMap();
    private String defaultSource = null;

    public SourcedProperties() {
    }

    /**
     * Copies props, including its defaults since propertyNames lists them, and records each value
     * under source.
     */
    public SourcedProperties(Properties props, String source) {
        if (props != null) {
            for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                setProperty(key, props.getProperty(key), source);
            }
        }
    }

    public void setDefaultSource(String source) {
        defaultSource = source;
    }

    public String getDefaultSource() {
        return defaultSource;
    }

    /**
     * Properties.setProperty(key, value) calls put, so such values get the current default source,
     * which may be null.
     */
    public synchronized Object put(Object key, Object value) {
        sources.put(key, defaultSource);
        return super.put(key, value);
    }

    public synchronized Object setProperty(String key, String value, String source) {
        // Calls super.put rather than the overridden put, so the given source is not replaced by
        // the default one.
        Object old = super.put(key, value);
        sources.put(key, source);
        return old;
    }

    public synchronized Object remove(Object key) {
        sources.remove(key);
        return super.remove(key);
    }

    public synchronized String getSource(String key) {
        return (String) sources.get(key);
    }
}
