package com.garlavo.framework.application.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * This class is designed a built in {@link BuiltInConfiguration}, it will always stored in application package
 * assets/resources, and can only be changed by re-package new apk. <br/>
 *
 */
@SuppressWarnings({ "unused", "rawtypes" })
public interface BuiltInConfiguration {

    /**
     * This class contains all public params of GarlaVo application, all parameters will be stored
     * in this class. <br/>
     *
     * @return public parameters specified by the configuration file
     */
    Map<String, String> getParams();

    /**
     * This class contains all pages will be registered in
     * application({@link com.garlavo.framework.application.ui.TABActivity}, all the pages will be stored in this class.
     * <br/>
     *
     * @return pages the registered pages
     */
    Map<String, Page> getPages();

    /**
     * This class contains all tabs will be registered in
     * application({@link com.garlavo.framework.application.ui.TABActivity}, all the tabs will be stored by tabs
     * group. <br/>
     *
     * @return all tabs specified by the configuration file. key is group, value is the tabs list
     */
    Map<String, List<Tab>> getTabs();

    /**
     * This represented a tab item in {@link com.garlavo.framework.application.ui.TABActivity}. <br/>
     *
     */
    interface Tab extends Serializable {

        /**
         * @return nlid/id of the tab
         */
        String getId();

        /**
         * @return text of the tab
         */
        String getText();

        /**
         * @return style of the tab
         */
        String getStyle();

        /**
         * @return options of the tab
         */
        String getOptions();

        /**
         * @return group of the tab
         */
        String getGroup();

        /**
         * @return defaultPage activity id of the tab
         */
        String getDefaultPage();

        /**
         * @return page list of the tab
         */
        List<String> getPages();

        /**
         * get the parameter of the specified key
         *
         * @param key
         * @return the parameter value or null if the parameter does not exist
         */
        String getParam(String key);

        /**
         * get the parameter of the specified key
         *
         * @param key
         * @param params
         * @return the parameter value or null if the parameter does not exist
         */
        String getParam(String key, Params params);
    }

    /**
     * This represented a page item in {@link com.garlavo.framework.application.ui.TABActivity}. <br/>
     *
     */
    interface Page extends Serializable {

        /**
         * @return id of the page
         */
        String getId();

        /**
         * @return name of the page
         */
        String getName();

        /**
         * @return class name of the page
         */
        String getClassName();

        /**
         * @return is blank page or not
         */
        boolean isBlank();

        /**
         * get the parameter of the specified key
         *
         * @param key
         * @return the parameter value or null if the parameter does not exist
         */
        String getParam(String key);

        /**
         * get the parameter of the specified key
         *
         * @param key
         * @param params
         * @return the parameter value or null if the parameter does not exist
         */
        String getParam(String key, Params params);
    }
}
