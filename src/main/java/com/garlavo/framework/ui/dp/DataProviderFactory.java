/*
 * Creates a provider by reflection from its class and binds it before returning it, so a caller
 * never holds an unbound provider.
 */
package com.garlavo.framework.ui.dp;

import android.content.Context;

import com.garlavo.common.assist.task.TaskContextProvider;

/**
 * Creates data providers and binds them to their context and task context before first use.
 */
public class DataProviderFactory {

    /**
     * Protected, so the factory can be subclassed but not instantiated outside its package or
     * subclasses.
     */
    protected DataProviderFactory() {
    }

    /**
     * @param taskContextProvider gives the provider's task context; with null the provider gets
     *            its own, already resumed.
     */
    public static <T extends DataProvider> T createProvider(Context context,
            TaskContextProvider taskContextProvider, Class<T> clazz) {
        T provider;
        try {
            // Class.newInstance needs an accessible no-argument constructor on a concrete class;
            // an abstract class, or one without such a constructor, fails here.
            provider = clazz.newInstance();
        } catch (InstantiationException e) {
            // Both reflection failures become one unchecked IllegalArgumentException that names
            // the class and keeps the original as its cause.
            throw new IllegalArgumentException("Cannot create data provider " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot create data provider " + clazz.getName(), e);
        }
        provider.bind(context, taskContextProvider);
        return provider;
    }
}
