/*
 * Shows a splash layout whose logo reacts to touch through a Rebound spring, and opens
 * MainActivity once the base class reports launch completion. Pressing moves the spring target so
 * the logo shrinks, and releasing springs it back to full size. Any deep-link URI on the launching
 * Intent is carried over to MainActivity. The spring is destroyed with the activity.
 */
package com.garlavo.collegesports.ui.activity.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.ui.activity.CSBaseSplashActivity;
import com.nineoldandroids.view.ViewHelper;

public class SplashActivity extends CSBaseSplashActivity {

    private View mLogo;

    private Spring mSpring;

    private final SimpleSpringListener mSimpleSpringListener = new SimpleSpringListener() {

        @Override
        public void onSpringUpdate(Spring spring) {
            // Maps spring position 0..1 onto scale 1..0.5, so position 0.6 gives 1 - 0.6 × 0.5 =
            // 0.7, the logo at 70% of its size, and position 0 gives full size.
            float value = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            ViewHelper.setScaleX(mLogo, value);
            ViewHelper.setScaleY(mLogo, value);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initComponent();
    }

    private void initComponent() {
        mLogo = findViewById(R.id.logo);
        mSpring = SpringSystem.create().createSpring();
        // Tension 50 and friction 3 set how quickly and how smoothly the scale settles at each new
        // target.
        mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(50, 3));
        mSpring.addListener(mSimpleSpringListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSpring is only created in initComponent, so the guard covers an activity destroyed
        // before that ran.
        if (mSpring != null) {
            mSpring.destroy();
        }
    }

    @Override
    public void onLaunchCompleted() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent deepLinkIntent = getIntent();
        // Copies the launching URI so MainActivity can handle the deep link; a null URI just
        // leaves the new Intent without data.
        if (deepLinkIntent != null) {
            intent.setData(deepLinkIntent.getData());
        }
        startActivity(intent);
        super.onLaunchCompleted();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN targets 0.6, which is scale 0.7, and UP targets 0, which is scale 1; every
                // other action leaves the target where it is.
                mSpring.setEndValue(0.6);
                break;
            case MotionEvent.ACTION_UP:
                mSpring.setEndValue(0);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
