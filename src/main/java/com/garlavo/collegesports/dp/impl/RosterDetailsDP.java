/*
 * Forwards related-content loads to an inner RelatedContentsDP that it creates when bound. onBind
 * must run before loadRelatedContents or destroy, since both use that inner provider, and destroy
 * also destroys it.
 */
package com.garlavo.collegesports.dp.impl;

import android.content.Context;

import com.garlavo.collegesports.bean.RelatedContents;
import com.garlavo.collegesports.bean.collection.TypedGroup;
import com.garlavo.collegesports.dp.CSDataProvider;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.common.assist.task.TaskContextProvider;
import com.garlavo.framework.ui.dp.DataProviderCallback;

import java.util.List;

public class RosterDetailsDP extends CSDataProvider
{
    private RelatedContentsDP mRelatedContentsDP;

    @Override
    protected void onBind(Context context, TaskContextProvider taskContextProvider)
    {
        // The inner provider shares this provider's context and task context provider.
        mRelatedContentsDP = CSDataProviderFactory.getInstance().createDataProvider(context, taskContextProvider,
                RelatedContentsDP.class);
    }

    @Override
    public void destroy()
    {
        super.destroy();
        mRelatedContentsDP.destroy();
    }

    public void loadRelatedContents(DataProviderCallback<List<TypedGroup<RelatedContents.RelatedContent>>> callbacks, String id)
    {
        mRelatedContentsDP.loadRelatedContents(callbacks, id);
    }

}
