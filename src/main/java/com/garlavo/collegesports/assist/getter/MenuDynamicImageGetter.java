/*
 * Supplies menu icons from a dynamic image description. Without a usable URI, the image comes from
 * local drawable resources chosen by the image key through MenuDrawableCreator. With one, the
 * image is fetched asynchronously, and the callback builds a selected-state variant tinted with
 * the app foreground color. The single instance holds the application context, the resource-based
 * creator and a lazily made callback, which all loads share.
 */
package com.garlavo.collegesports.assist.getter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.assist.drawable.DrawableCreator;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.framework.application.data.DynamicGetter;
import com.garlavo.framework.application.data.DynamicImage;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.WeakHashMap;

public class MenuDynamicImageGetter implements DynamicGetter<DynamicImage, Drawable> {

    private static MenuDynamicImageGetter sInstance;

    private final Context mContext;
    private final MenuDrawableCreator mDrawableCreator;

    private MenuDynamicImageGetter(Context context) {
        mContext = context.getApplicationContext();
        mDrawableCreator = new MenuDrawableCreator(mContext);
    }

    /**
     * The instance is created on the first call and then reused, so later context arguments are
     * ignored.
     */
    public static MenuDynamicImageGetter getInstance(Context context) {
        MenuDynamicImageGetter sin = sInstance;
        if (sin == null) {
            sin = new MenuDynamicImageGetter(context);
            sInstance = sin;
        }
        return sin;
    }

    @Override
    public Drawable get(DynamicImage arg) {
        // Looks up the image key through the caching creator, which in this subclass falls back to
        // a default drawable.
        return mDrawableCreator.getDrawable(arg.getKey());
    }

    public void load(ImageView v, DynamicImage arg) {
        String uri = arg.getUri();
        // A null, blank or "none" URI (checked after trimming, ignoring case) uses local resources
        // instead of a fetch.
        if (uri == null || ((uri = uri.trim()).length() == 0) || uri.equalsIgnoreCase("none")) {
            v.setImageDrawable(get(arg));
        } else {
            // The callback is built once and reused, so the foreground color is read only the
            // first time.
            if (mImageFetchingCallback == null) {
                mImageFetchingCallback = new MenuImageFetchingCallback(mContext);
            }
            ImageTask task = ImageTask.obtain();
            task.uri = uri;
            task.view = v;
            task.callback = mImageFetchingCallback;
            ImageFetcher.getTemporaryFetcher().execute(task);
        }
    }

    private MenuImageFetchingCallback mImageFetchingCallback;

    private static class MenuImageFetchingCallback implements ImageFetchingCallback {

        /**
         * Keyed weakly by source bitmap, so a bitmap fetched again reuses its tinted drawable.
         */
        private final WeakHashMap<Bitmap, WeakReference<StateListDrawable>> mCache = new WeakHashMap<Bitmap, WeakReference<StateListDrawable>>();
        private final int mHex;
        private final int mAlpha;

        MenuImageFetchingCallback(Context context) {
            // Splits the foreground color into its RGB part and its alpha. Every tinted pixel
            // reuses both.
            final int color = context.getResources().getColor(R.color.app_foreground);
            mHex = getHex(color);
            mAlpha = getAlpha(color);
        }

        @Override
        public void onFetchingStarted(ImageTask task) {
            // Clears the view while loading and on failure. A cancel leaves it as it is.
            resetDrawable(task, null);
        }

        @Override
        public void onFetchingFailed(ImageTask task, int errorCode) {
            resetDrawable(task, null);
        }

        @Override
        public void onFetchingCanceled(ImageTask task) {

        }

        @Override
        public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
            StateListDrawable d = null;
            if (bitmap != null) {
                final WeakReference<StateListDrawable> ref = mCache.get(bitmap);
                d = ref != null ? ref.get() : null;
                if (d == null) {
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    final Bitmap pressed;
                    // The tinted copy keeps each source pixel's shape through its alpha, but
                    // replaces its RGB with the foreground color.
                    pressed = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    for (int i = 0; i < width; i++) {
                        for (int j = 0; j < height; j++) {
                            // Each output alpha is the source alpha scaled by the foreground
                            // alpha. For example, source alpha 200 with foreground alpha 128 gives
                            // (int)(200*128/255F) = 100, so the pixel becomes 100<<24 | mHex.
                            pressed.setPixel(i, j, getColor(getAlpha(bitmap.getPixel(i, j), mAlpha), mHex));
                        }
                    }
                    d = new StateListDrawable();
                    // The tinted copy shows when selected (enabled and checked), and the original
                    // shows in every other state.
                    d.addState(DrawableCreator.DrawableState.SELECTED.set(), new BitmapDrawable(pressed));
                    d.addState(DrawableCreator.DrawableState.EMPTY.set(), new BitmapDrawable(bitmap));
                    mCache.put(bitmap, new WeakReference<StateListDrawable>(d));
                }
            }
            resetDrawable(task, d);
        }

        /**
         * An ImageView gets the drawable as its image. Any other view gets it as its background.
         */
        private void resetDrawable(ImageTask task, Drawable drawable) {
            if(task.view != null) {
                if(task.view instanceof ImageView) {
                    ImageView view = (ImageView)task.view;
                    view.setImageDrawable(drawable);
                } else {
                    task.view.setBackgroundDrawable(drawable);
                }
            }
        }

        private static int getHex(int color) {
            return 0x00FFFFFF & color;
        }

        private static int getAlpha(int color) {
            // >> sign-extends, so the & 0xFF is needed. For example, 0xFF000000 >> 24 is -1, and
            // masking turns it into 255.
            return ((0xFF000000 & color) >> 24) & 0xFF;
        }

        /**
         * Clamps the scale: 0 or less makes the pixel fully transparent, and 255 or more keeps the
         * source alpha unchanged.
         */
        private static int getAlpha(int color, int newAlpha) {
            if (newAlpha <= 0) {
                return 0;
            } else if (newAlpha >= 255) {
                return getAlpha(color);
            } else {
                return (int) (getAlpha(color) * newAlpha / 255F);
            }
        }

        private static int getColor(int alpha, int hex) {
            // Alpha is at most 255 here, so shifting it into the top byte leaves the RGB bits
            // untouched.
            return alpha << 24 | hex;
        }
    }


    private static class MenuDrawableCreator extends DrawableCreator {

        public MenuDrawableCreator(Context context) {
            super(context, true);
        }

        /**
         * Menu icons have no pressed variant, so only the "_selected" and base names are looked
         * up.
         */
        @Override
        protected boolean isStateSupported(DrawableState state) {
            return state != DrawableState.PRESSED;
        }

        @Override
        protected String generatePrefix(String context) {
            // For example, "P_News" is lowercased to "p_news", its "p_" is removed, and it becomes
            // "item_menu_image_news". A null key gives a null prefix, so no resource lookup is
            // made.
            String prefix;
            if (context != null) {
                prefix = context.toLowerCase(Locale.US);
                if (prefix.startsWith("p_")) {
                    prefix = prefix.substring(2);
                }
                prefix = "item_menu_image_" + prefix;
            } else {
                prefix = null;
            }
            return prefix;
        }

        @Override
        protected Drawable generateDefault(Resources resources, String packageName) {
            // A key with no matching resources still gets this drawable, and it is cached under
            // that key.
            return resources.getDrawable(R.drawable.item_menu_image_default_state);
        }
    }
}
