/*
 * Wraps a list of ResourceListItem entries. The list starts out empty, and the setters replace the
 * whole list.
 */
package com.ixvatia.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源列表
 */
public class ResourceList {
    /**
     * 资源列表的项的集合
     */
    private List<ResourceListItem> resourceList = new ArrayList<ResourceListItem>();

    /**
     * 
     * @return The resourceList
     */
    public List<ResourceListItem> getResourceList() {
        // Returns the held list itself, so changes made by the caller show up here.
        return resourceList;
    }

    /**
     * 
     * @param resourceList The resourceList
     */
    public void setResourceList(List<ResourceListItem> resourceList) {
        this.resourceList = resourceList;
    }

    /**
     * Works like setResourceList but returns this, so calls can be chained.
     */
    public ResourceList withResourceList(List<ResourceListItem> resourceList) {
        this.resourceList = resourceList;
        return this;
    }

}
