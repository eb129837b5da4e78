package com.ibm.rmi.corba;

import java.net.URL;
import java.util.Properties;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORBPackage.InvalidName;

public class InitialReferenceClient
{
    public InitialReferenceClient(ORB orb) {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.InitialReferenceClient");
    }

    public String[] list_initial_services() {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.list_initial_services");
    }

    public String[] list_initial_services_remote(String[] defaultServices) {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.list_initial_services_remote");
    }

    public void register_initial_reference(String id, org.omg.CORBA.Object obj) throws InvalidName {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.register_initial_reference");
    }

    public org.omg.CORBA.Object resolve_initial_references(String id) throws InvalidName {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.resolve_initial_references");
    }

    public org.omg.CORBA.Object resolve_initial_references_remote(String id, String[] defaults) throws InvalidName {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.resolve_initial_references_remote");
    }

    public void setDefaultRefs(String[] args) {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.setDefaultRefs");
    }

    public void setDefaultRefsFromProperties(Properties props) {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.setDefaultRefsFromProperties");
    }

    public void setServicesURL(URL url) {
        throw new NO_IMPLEMENT("GAP InitialReferenceClient.setServicesURL");
    }
}
