/*
 * Base for xlsx parts that own child parts and a relationships list. addPartRelationship registers
 * a child part with an internal relationship, and addExternalRelationship adds an external target;
 * both create the list on first use and number ids from its size. writeParts and writeChildParts
 * handle this part first, then recurse into the children in the order they were added.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.DebugCategory;
import com.tf.common.openxml.exceptions.PartWriteException;
import com.tf.common.openxml.exceptions.RelationshipException;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.common.openxml.types.CT_Relationships;
import com.tf.common.openxml.types.ST_TargetMode;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

/**
 * This part has the relationships to its child part(s).
 */
public abstract class RelationshipsPartWriter extends XlsxPart {
    
    /**
     * Both stay null until the first relationship is added, so getRelationships and getChildren
     * return null for a part with no children.
     */
    protected CT_Relationships relationships;
    protected List parts;
    
    public RelationshipsPartWriter(String name){
        super(name);
    }

    /**
     * Each call appends the child part and one relationship, and returns the number n of its
     * rId "rIdn".
     */
    protected int addPartRelationship(XlsxPart part, String type) {

        // parts keeps insertion order, so children are written in the same order as their rIds.
        if (parts == null) {
            parts = new LinkedList();
        }
        if (relationships == null) {
            relationships = new CT_Relationships(getRelsUri());
        }
        parts.add(part);
        return addRelationship(part, type);
    }
    
    private int addRelationship(XlsxPart part, String type) {
        
        // Ids come from the count of all relationships, child parts and external ones alike, so
        // an rId is never used twice.
        int id = relationships.toArray().length + 1;
        CT_Relationship child = new CT_Relationship("rId" + id, part.getRelationshipType(), 
                part.getTarget(type), ST_TargetMode.Internal);
        try {
            relationships.add(child);
        } catch (RelationshipException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
        return id;
    }

    /**
     * Add the external relationship.
     */
    protected int addExternalRelationship(URI relType, URI href) {

        // The -1 start is always replaced, because the list is created first if it is missing.
        int id = -1;
        if (relationships == null) {
            relationships = new CT_Relationships(getRelsUri());
        }
        // Counting shares one sequence with child parts: after two children, an external link
        // becomes rId3. The id is returned even when add throws and the error is only logged.
        id = relationships.toArray().length+1;
        CT_Relationship relation = new CT_Relationship("rId" + id, relType, href,
                ST_TargetMode.External);
        
        try {
            relationships.add(relation);
        } catch (RelationshipException e) {
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
        }
        return id;
    }

    @Override
    public void writeParts(List writers) throws PartWriteException {
        // A child part failure is logged and passed on, so the package is not saved without
        // that part.
        super.writeParts(writers);
        if (parts != null) {
            for(int i=0; i<parts.size(); i++){
                try {
                    ((XlsxPart)parts.get(i)).writeParts(writers);
                } catch (PartWriteException e) {
                    DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
                    throw e;
                }
            }
        }
    }

    @Override
    public void writeChildParts(List writers) throws PartWriteException {
        super.writeChildParts(writers);
        // Child parts are visited in insertion order, and the first failure stops the loop after
        // logging.
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                try {
                    ((XlsxPart) parts.get(i)).writeChildParts(writers);
                } catch (PartWriteException e) {
                    DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
                    throw e;
                }
            }
        }
    }

    @Override
    public CT_Relationships getRelationships() {
        return relationships;
    }
    
    protected URI getRelsUri() {
        URI uri = null;
        try {
            // A null base path gives "/_rels/" + name + ".rels"; base "xl/charts" with file
            // "chart1.xml" gives "xl/charts/_rels/chart1.xml.rels". A malformed string is logged
            // and yields null.
            uri = new URI((getBasePath() == null ? "" : getBasePath()) 
                    + "/_rels/" + getFileName() + ".rels");
        } catch (URISyntaxException e) {            
            DebugLog.error(DebugCategory.CALC, e.getMessage(), e);
            return null;
        }
        return uri;
    }

    @Override
    public List getChildren() {
        return parts;
    }
}
