package com.telvinex.vome;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Stand-in for the vome decoder's video renderer (not served; the decoder's native side draws
 * through it): it holds the surface the player hands it.
 */
public class voVideoRender {
    public SurfaceHolder mSurfaceHolder;
    public Surface mSurface;
}
