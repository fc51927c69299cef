/*
 * A named tree node of the XML model with an ordered, mutable list of child objects, such as
 * properties, nested groups or enums. Children can be added, removed, looked up by name and
 * deep-copied through clone.
 */
package com.branonor.smartRoomUtilities.xml;

import java.util.ArrayList;
import java.util.List;

public class OasXmlGroup extends OasXmlObject implements Cloneable {
    private String name = null;
    private boolean isInTemplate = false;
    private List<OasXmlObject> children = null;

    public OasXmlGroup(String name) {
        this.setName(name);
        // Starting with an empty list lets add and hasChildren work right after construction.
        this.children = new ArrayList<OasXmlObject>();
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getIsInTemplate() {
        return this.isInTemplate;
    }

    public void setIsInTemplate(Boolean isInTemplate) {
        this.isInTemplate = isInTemplate;
    }

    public boolean add(OasXmlObject child) {
        return this.children.add(child);
    }

    public boolean add(List<OasXmlObject> children) {
        return this.children.addAll(children);
    }

    public boolean hasChildren() {
        return (this.children.size() > 0);
    }

    public List<OasXmlObject> getChildren() {
        return this.children;
    }

    /**
     * Replaces the list with the given one; a null list makes add, remove and hasChildren throw.
     */
    public void setChildren(List<OasXmlObject> list) {
        this.children = list;
    }

    public boolean remove(OasXmlObject child) {
        return this.children.remove(child);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException  {
        // Deep copy: a new group with the same name, whose children are recursive clones.
        // isInTemplate is not carried over, so the copy has false.
        OasXmlGroup clone = new OasXmlGroup(getName());
        clone.children = new ArrayList<OasXmlObject>();

        if (getChildren() != null) {
            List<OasXmlObject> propertyListClone = new ArrayList<OasXmlObject>();
            for (OasXmlObject child : getChildren()) {
                // Each child clones itself, whether it is a property, a nested group or an enum.
                propertyListClone.add((OasXmlObject)child.clone());
            }
            clone.add(propertyListClone);
        }
        return clone;
    }

    /**
     * Linear search by exact name among direct children only; a child whose name is null throws.
     */
    public boolean contains(String propertyName) {
        if (hasChildren()) {
            for (OasXmlObject object : this.children) {
                if (object.getName().equals(propertyName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
