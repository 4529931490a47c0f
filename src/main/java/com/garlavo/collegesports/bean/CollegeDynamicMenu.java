/*
 * Mutable DynamicMenu node built in code. Setters wrap plain strings into default dynamic text and
 * image objects, parameters collect in a map created on first use, and children form the menu
 * tree. Two lookups find a child by a fixed id and return that child's own children, giving the
 * more and legal sub-menus.
 */
package com.garlavo.collegesports.bean;

import com.garlavo.framework.application.data.DynamicImage;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.data.DynamicText;
import com.garlavo.framework.application.data.impl.DefaultDynamicImage;
import com.garlavo.framework.application.data.impl.DefaultDynamicText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollegeDynamicMenu implements DynamicMenu {

    private static final long serialVersionUID = 4019687786822172316L;

    protected Type type;

    protected String description;

    protected String id;

    protected String provider;

    protected String trackingTag;

    protected DynamicText title;

    protected DynamicImage primaryImage;

    protected DynamicImage secondaryImage;

    protected String uiComponent;

    protected HashMap<String, String> params;

    protected DynamicMenu parent;

    protected DynamicMenu recommend;

    protected List<DynamicMenu> children;

    @Override
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public DynamicText getTitle() {
        return title;
    }

    public void setTitle(String name) {
        // The text key is always the fixed titleKey; only the value varies.
        DefaultDynamicText mTitle = new DefaultDynamicText("titleKey", name);
        this.title = mTitle;
    }

    @Override
    public DynamicImage getPrimaryImage() {
        return primaryImage;
    }

    public void setPrimaryImage(String ImgKey, String image) {
        // Unlike the title, the caller chooses the image key.
        DefaultDynamicImage primaryImg = new DefaultDynamicImage(ImgKey, image);
        this.primaryImage = primaryImg;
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

    /**
     * Get the tracking tag.
     *
     * @return tracking tag
     */
    public String getTrackingTag() {
        return trackingTag;
    }

    @Override
    public String getUIComponent() {
        return uiComponent;
    }

    public void setUIComponent(String UIComp) {
        this.uiComponent = UIComp;
    }

    @Override
    public Map<String, String> getParams() {
        // Null until setParams is first called.
        return params;
    }

    /**
     * Adds one pair per call and creates the map on first use; a repeated key replaces its earlier
     * value.
     */
    public void setParams(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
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
    public void setChildren(List<DynamicMenu> children) {
        this.children = children;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is delegated to DynamicMenu.Helper, so an object of another DynamicMenu
        // implementation can compare equal to this one.
        return o instanceof DynamicMenu && DynamicMenu.Helper.equals(this, (DynamicMenu) o);
    }

    /**
     * Returns the children of the first child whose id is moreMenu, ignoring case. The result is
     * null when this menu has no children, when none matches, or when the matching child's own
     * children are null.
     */
    public List<DynamicMenu> getMoreMenu() {
        if (this.getChildren() == null || this.getChildren().size() == 0) {
            return null;
        } else {
            for (DynamicMenu child : this.getChildren()) {
                // A child with a null id does not match.
                if ("moreMenu".equalsIgnoreCase(child.getId())) {
                    return child.getChildren();
                }
            }
            return null;
        }
    }

    /**
     * Same search as getMoreMenu with the id LegalLinks; a child with id legallinks also matches.
     */
    public List<DynamicMenu> getLegalMenu() {
        if (this.getChildren() == null || this.getChildren().size() == 0) {
            return null;
        } else {
            for (DynamicMenu child : this.getChildren()) {
                if ("LegalLinks".equalsIgnoreCase(child.getId())) {
                    return child.getChildren();
                }
            }
            return null;
        }

    }
}
