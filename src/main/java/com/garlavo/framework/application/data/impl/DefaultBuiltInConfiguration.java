/*
 * Holds a built-in configuration as three maps: public params, pages keyed by id, and tab lists
 * keyed by group. It also defines abstract page and tab bases, each with a factory. Nothing in
 * this file fills the maps or fields. The getters return them as they are, so each may be null
 * until code in this package, such as DefaultBuiltInConfigurationParser, assigns it. The bases
 * leave both getParam methods to subclasses, which is why the parser needs factories to create
 * concrete instances.
 */
package com.garlavo.framework.application.data.impl;

import com.garlavo.framework.application.data.BuiltInConfiguration;

import java.util.List;
import java.util.Map;

/**
 * The default implementation of {@link com.garlavo.framework.application.data.BuiltInConfiguration}.
 *
 */
@SuppressWarnings({"unused", "rawtypes"})
public class DefaultBuiltInConfiguration implements BuiltInConfiguration {

    // Protected so the parser in this package can create and fill these maps lazily. A map stays
    // null if no matching entry was ever parsed, so callers must check for null.
    protected Map<String, String> params;
    protected Map<String, Page> pages;
    protected Map<String, List<Tab>> tabs;

    @Override
    public Map<String, String> getParams() {
        return this.params;
    }

    @Override
    public Map<String, Page> getPages() {
        return pages;
    }

    @Override
    public Map<String, List<Tab>> getTabs() {
        return tabs;
    }

    /**
     * The default page implementation of {@link BuiltInConfiguration.Page}.
     *
     */
    public static abstract class AbstractPage implements Page {

        private static final long serialVersionUID = 7731014190200238872L;

        /**
         * The only way the parser obtains pages, since the class is abstract. Subclasses decide
         * how getParam reads the params field.
         */
        public interface Factory {
            AbstractPage newInstance();
        }

        protected boolean blank;
        protected String id;
        protected String name;
        protected String className;
        /**
         * Created by the parser on the page's first param with both key and value, and null until
         * then.
         */
        protected Map<String, String> params;

        @Override
        public boolean isBlank() {
            return blank;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getClassName() {
            return className;
        }

    }

    /**
     * The default tab implementation of {@link BuiltInConfiguration.Tab}.
     *
     */
    public static abstract class AbstractTab implements Tab {

        private static final long serialVersionUID = -4753969955467455540L;

        /**
         * The only way the parser obtains tabs. Subclasses supply both getParam methods over the
         * params field.
         */
        public interface Factory {
            AbstractTab newInstance();
        }

        protected String id;
        protected String text;
        protected String style;
        protected String options;
        protected String group;
        protected String defaultPage;
        /**
         * Page ids in attribute order with blanks dropped. The parser also copies the first one
         * into defaultPage, so defaultPage is null exactly when this list is null.
         */
        protected List<String> pages;
        protected Map<String, String> params;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String getStyle() {
            return style;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public String getOptions() {
            return options;
        }

        @Override
        public String getDefaultPage() {
            return defaultPage;
        }

        @Override
        public List<String> getPages() {
            return pages;
        }

    }

}
