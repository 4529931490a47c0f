/*
 * Builds an AlertDialog from overridable getters and click hooks: subclasses supply the title,
 * message, icon, button labels and click handling, and each create or show call assembles a fresh
 * builder from them. A dialog is built only for an Activity context. Otherwise create and show
 * return null and onCancel runs at once with a null dialog, taking the same fallback path as a
 * user cancel.
 */
package com.garlavo.framework.ui.assist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

@SuppressWarnings("unused")
public abstract class AlertDialogHelper {
    private final Context mContext;
    private final String mTitle;
    private final String mMessage;
    /**
     * Null when no icon was given or the icon id was not positive.
     */
    private final Drawable mIcon;

    public AlertDialogHelper(Context context) {
        this(context, null, null);
    }

    public AlertDialogHelper(Context context, int title, int message) {
        this(context, context.getString(title), context.getString(message));
    }

    public AlertDialogHelper(Context context, String title, String message) {
        this(context, title, message, -1);
    }

    public AlertDialogHelper(Context context, int title, int message, int icon) {
        this(context, context.getString(title), context.getString(message), icon);
    }

    public AlertDialogHelper(Context context, String title, String message, int icon) {
        // An icon id of zero or below, such as the -1 the string constructor passes, means no
        // icon.
        this(context, title, message, icon > 0 ? context.getResources().getDrawable(icon) : null);
    }

    public AlertDialogHelper(Context context, String title, String message, Drawable icon) {
        mIcon = icon;
        mTitle = title;
        mMessage = message;
        mContext = context;
    }

    public static boolean isDialogSupported(Context context) {
        return context instanceof Activity;
    }

    public static AlertDialog create(AlertDialogHelper helper) {
        return helper.create();
    }

    public static AlertDialog show(AlertDialogHelper helper) {
        return helper.show();
    }

    public boolean isCancelable() {
        return true;
    }

    /**
     * Resources is passed so overrides can resolve text when the dialog is built; it is null when
     * the context was null.
     */
    public String getTitle(Resources res) {
        return mTitle;
    }

    public String getMessage(Resources res) {
        return mMessage;
    }

    public Drawable getIcon(Resources res) {
        return mIcon;
    }

    /**
     * A null label omits that button; both labels default to null, which gives a dialog with no
     * buttons.
     */
    public String getPositiveButton(Resources res) {
        return null;
    }

    public String getNegativeButton(Resources res) {
        return null;
    }

    public void onPositiveButtonClick(DialogInterface dialog) {
    }

    public void onNegativeButtonClick(DialogInterface dialog) {
    }

    /**
     * A cancel counts as a negative click when a negative button exists, otherwise as a positive
     * click, otherwise nothing; on the non-Activity path the dialog is null.
     */
    public void onCancel(DialogInterface dialog, boolean hasPositive, boolean hasNegative) {
        if (hasNegative) {
            onNegativeButtonClick(dialog);
        } else if (hasPositive) {
            onPositiveButtonClick(dialog);
        }
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = createBuilder();
        return builder != null ? builder.create() : null;
    }

    /**
     * Unlike create, this also displays the dialog; both ask the getters again on every call.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = createBuilder();
        return builder != null ? builder.show() : null;
    }

    private AlertDialog.Builder createBuilder() {
        Context context = mContext;
        Resources res = context != null ? context.getResources() : null;

        AlertDialog.Builder builder = null;
        if (isDialogSupported(context)) {
            builder = new AlertDialog.Builder(context);
            builder.setCancelable(isCancelable());

            builder.setTitle(getTitle(res));
            builder.setMessage(getMessage(res));

            Drawable icon = getIcon(res);
            if (icon != null) {
                builder.setIcon(icon);
            }

            String positiveButton = getPositiveButton(res);
            boolean hasPositive = positiveButton != null;
            if (hasPositive) {
                builder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveButtonClick(dialog);
                    }
                });
            }

            String negativeButton = getNegativeButton(res);
            boolean hasNegative = negativeButton != null;
            if (hasNegative) {
                builder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeButtonClick(dialog);
                    }
                });
            }

            // Button presence is copied into final locals so the anonymous cancel listener can
            // report which buttons the built dialog has.
            final boolean finalHasPositive = hasPositive;
            final boolean finalHasNegative = hasNegative;
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AlertDialogHelper.this.onCancel(dialog, finalHasPositive, finalHasNegative);
                }
            });
        } else {
            // No dialog can be shown without an Activity, so the button getters are still asked
            // and onCancel runs immediately, letting a subclass take its fallback action.
            String positiveButton = getPositiveButton(res);
            String negativeButton = getNegativeButton(res);

            onCancel(null, positiveButton != null, negativeButton != null);
        }
        return builder;
    }
}
