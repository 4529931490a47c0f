/*
 * Holds one parsed menu node and its links to parent, children and a recommended child, with
 * getters that return the stored fields directly. The menu parser in the same package fills the
 * protected fields, and setChildren is the only public setter for changing the tree afterwards.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.data.DynamicImage;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.DynamicText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A default implementation of DynamicMenu.
 *
 * @see DynamicMenu
 */
public class DefaultDynamicMenu implements DynamicMenu {

    private static final long serialVersionUID = 4019687786822172316L;

    protected DynamicMenu.Type      type;
    protected String                id;
    protected DynamicText           title;
    protected DynamicImage          primaryImage;
    protected DynamicImage          secondaryImage;
    protected String                description;
    protected String                provider;
    protected String                uiComponent;
    /**
     * Flattened parameters with dotted keys; getParams hands out this map itself, so changes made
     * through it reach the menu.
     */
    protected HashMap<String,String> params;
    /**
     * Set for every node below the root and null for the root.
     */
    protected DynamicMenu           parent;
    /**
     * The default child among this node's children: the first enabled child, or the last one
     * marked selected.
     */
    protected DynamicMenu           recommend;
    /**
     * The parser leaves this null rather than empty when the node has no enabled children.
     */
    protected List<DynamicMenu>     children;

    @Override
    public DynamicMenu.Type getType() {
        return type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public DynamicText getTitle() {
        return title;
    }

    @Override
    public DynamicImage getPrimaryImage() {
        return primaryImage;
    }

    @Override
    public DynamicImage getSecondaryImage() {
        return secondaryImage;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getProvider() {
        return provider;
    }

    @Override
    public String getUIComponent() {
        return uiComponent;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public DynamicMenu getParent() {
        return parent;
    }

    @Override
    public DynamicMenu getRecommend() {
        return recommend;
    }

    @Override
    public List<DynamicMenu> getChildren() {
        return children;
    }

    @Override
    public void setChildren(final List<DynamicMenu> children) {
        // Replaces the list reference only; the new children's parent and this node's recommend
        // are left unchanged.
        this.children = children;
    }

    @Override
    public boolean equals(final Object object) {
        // Equality is delegated to Helper; hashCode below stays consistent with it.
        return object instanceof DynamicMenu && Helper.equals(this, (DynamicMenu) object);
    }

    @Override
    public int hashCode() {
        // Helper decides equality, so a shared value keeps equal menus in the same bucket.
        return DynamicMenu.class.hashCode();
    }

}
