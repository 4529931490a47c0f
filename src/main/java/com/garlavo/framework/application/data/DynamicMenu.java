package com.garlavo.framework.application.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * This class is designed a dynamically menu, it can be changed at runtime.
 *
 */
@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
public interface DynamicMenu extends Serializable {

    // Redeclared to require implementations to define equality; Helper.equals offers an id and
    // parent based comparison.
    @Override
    boolean equals(Object object);

    /**
     * Get the menu's recommend.
     *
     * @return the menu's recommend
     */
    DynamicMenu getRecommend();

    /**
     * Set the menu's children.
     *
     * @param children
     */
    void setChildren(List<DynamicMenu> children);

    /**
     * Get the menu's children.
     *
     * @return the menu's children
     */
    List<DynamicMenu> getChildren();

    /**
     * Get the menu's parent.
     *
     * @return the menu's parent
     */
    DynamicMenu getParent();

    /**
     * Get the menu's parameters.
     *
     * @return the menu's parameters
     */
    Map<String, String> getParams();

    /**
     * Get the menu's description.
     *
     * @return the menu's description
     */
    String getDescription();

    /**
     * Get the menu's id.
     *
     * @return the menu's id
     */
    String getId();

    /**
     * Get the menu's type.
     *
     * @return the menu's type
     */
    Type getType();

    /**
     * Get the menu's primary image.
     *
     * @return the menu's image
     */
    DynamicImage getPrimaryImage();

    /**
     * Get the menu's secondary image.
     *
     * @return the menu's image
     */
    DynamicImage getSecondaryImage();

    /**
     * Get the menu's title.
     *
     * @return the menu's title
     */
    DynamicText getTitle();

    /**
     * Get the menu's ui component.
     *
     * @return the menu's ui component
     */
    String getUIComponent();

    /**
     * Get the menu's provider.
     *
     * @return the menu's provider
     */
    String getProvider();

    /**
     * This class represented type of the menu.
     *
     */
    enum Type {
        MENU("menu"), SUBMENU("submenu"), MENUITEM("menuitem"), WEBVIEW("webview"), NATIVE(
                "native"), SEPARATOR("separator");

        /**
         * the code
         */
        public final String code;

        /**
         * constructor
         *
         * @param code
         */
        private Type(String code) {
            this.code = code;
        }
    }

    /**
     * Helper methods for menus.
     *
     */
    class Helper {

        /**
         * Constructor
         */
        private Helper() {
        }

        /**
         * Compare two {@link DynamicMenu} and it's parents for equals.
         *
         * @param menu
         * @param another
         * @return
         */
        public static boolean equals(DynamicMenu menu, DynamicMenu another) {
            return equals(menu, another, true);
        }

        /**
         * Compare two {@link DynamicMenu}.
         *
         * @param menu
         * @param another
         * @param compareParent If compare parent. If false, compare id only.
         * @return
         */
        public static boolean equals(DynamicMenu menu, DynamicMenu another,
                                     boolean compareParent) {
            // Two menus are equal when their ids are equal, with null matching null. When
            // compareParent is true, their parent chains must also match all the way up to the
            // root.
            if (menu == another) {
                return true;
            } else if (menu == null || another == null) {
                return false;
            }

            String menuId = menu.getId();
            String anotherId = another.getId();
            // The reference check covers the case where both ids are null.
            if (menuId == anotherId || (menuId != null && menuId.equals(anotherId))) {
                return !compareParent || equals(menu.getParent(), another.getParent());
            }

            return false;
        }

        /**
         * Find the menu in root. A menu without parent resolves to the root itself.
         *
         * @param root
         * @param menu
         * @return
         */
        public static DynamicMenu find(DynamicMenu root, DynamicMenu menu) {
            // Locates the instance inside root's tree that corresponds to menu. It walks menu's
            // parent chain up to the top, then back down matching children by id only. A menu with
            // no parent maps to root whatever its id.
            if (menu == null) {
                return null;
            }

            DynamicMenu parent = menu.getParent();
            if (parent == null) {
                return root;
            }

            // Recursion depth equals the menu's depth, and a null at any level aborts the lookup.
            parent = find(root, parent);
            if (parent == null) {
                return null;
            }

            List<DynamicMenu> children = parent.getChildren();
            if (children == null) {
                return null;
            }

            for (DynamicMenu child : children) {
                if (equals(child, menu, false)) {
                    return child;
                }
            }

            return null;
        }
    }
}
