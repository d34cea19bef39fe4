package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.openxml.types.CT_Relationships;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

/**
 * A part of an OPC package. It exposes its URI, name and child parts, the content-type overrides
 * and relationships it contributes, and its content stream.
 */
public interface OpcPart {
    public URI getUri();

    public String getName();

    public List getChildren();

    public void addOverrides(List overrides) throws com.tf.common.openxml.exceptions.OpenXmlException;

    public void addRelationships(List rels) throws com.tf.common.openxml.exceptions.OpenXmlException;
    
    public URI resolve(String baseUri);
    
    public CT_Relationships getRelationships();
    
    public InputStream getInputStream();
    
    public URI getSourceUri();
    
    public boolean isRoot();

    public void close();
}
