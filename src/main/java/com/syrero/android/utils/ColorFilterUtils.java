/*
 * Tints drawable resources by multiplying them with a color resource: the app's primary or
 * secondary color, or one the caller picks. Each helper either returns the tinted drawable or sets
 * it on an ImageView.
 */
package com.syrero.android.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syrero.android.R;

public class ColorFilterUtils {
    public static void applyPrimaryColorFilter(Context context, int drawableId, final ImageView button) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // mutate() gives this drawable its own state, so the filter does not tint other drawables
        // that share the resource's constant state.
        drawable = drawable.mutate();
        // MULTIPLY scales each channel by the tint. White areas take the tint color, black stays
        // black, and a mid-gray pixel ends up about half as bright as the tint.
        drawable.setColorFilter(context.getResources().getColor(R.color.primary_color), PorterDuff.Mode.MULTIPLY);
        button.setImageDrawable(drawable);
    }

    public static void applyColorFilter(Context context, int colorId,int drawableId, final ImageView button) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable = drawable.mutate();
        drawable.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        button.setImageDrawable(drawable);
    }

    public static Drawable applyColorFilter(Context context, int colorId,int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable = drawable.mutate();
        drawable.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    public static Drawable applySecondaryColorFilter(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable = drawable.mutate();
        drawable.setColorFilter(context.getResources().getColor(R.color.secondary_color), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }


    /**
     * Delegates to the Drawable-returning overload, so the tinting logic lives in one place.
     */
    public static void applySecondaryColorFilter(Context context, int drawableId, final ImageView button) {
        button.setImageDrawable(applySecondaryColorFilter(context,drawableId));
    }
}
