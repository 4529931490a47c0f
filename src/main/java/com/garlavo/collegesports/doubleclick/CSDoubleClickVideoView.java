/*
 * Sets up the inherited ad video view from application settings as soon as it is constructed. Each
 * of the three constructors calls the matching superclass constructor and then runs the same
 * setup. The setup asks the advertisement manager whether ads are enabled for argument 4 and reads
 * the tag and PPID parameters of the "nl.service.doubleclick" configuration entry.
 */
package com.garlavo.collegesports.doubleclick;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.framework.application.manager.ConfigurationManager;

public class CSDoubleClickVideoView extends NLDoubleClickVideoView {

    public CSDoubleClickVideoView(Context context) {
        super(context);
        initialize(context);
    }

    public CSDoubleClickVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public CSDoubleClickVideoView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initialize(context);
    }

    private void initialize(Context context){
        // Both the enabled setter and the tag setter recompute the parent's effective enabled
        // flag, so these two calls work in either order.
        setAdvertisementEnabled(AdvertisementManager.getDefault().isAdvertisementEnabled(4));
        setAdvertisementTag(ConfigurationManager.NLConfigurations.getParam("nl.service.doubleclick", "tag"));
        setAdvertisementPPID(ConfigurationManager.NLConfigurations.getParam("nl.service.doubleclick", "ppid"));
    }

}
