package com.syrero.android.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.syrero.android.R;

public class ColorFilterUtils {
    /**
     * mutate() gives this drawable its own state, so the filter does not tint other users of the
     * same resource. MULTIPLY blends the colour into the icon's pixels.
     */
    public static void applyPrimaryColorFilter(Context context, int drawableId, final ImageView button) {
        Drawable addIcon = context.getResources().getDrawable(drawableId);
        addIcon = addIcon.mutate();
        addIcon.setColorFilter(context.getResources().getColor(R.color.primary_color), PorterDuff.Mode.MULTIPLY);
        button.setImageDrawable(addIcon);
    }

    public static void applyColorFilter(Context context, int colorId,int drawableId, final ImageView button) {
        Drawable addIcon = context.getResources().getDrawable(drawableId);
        addIcon = addIcon.mutate();
        addIcon.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        button.setImageDrawable(addIcon);
    }

    /**
     * Returns the tinted, mutated drawable without binding it to a view.
     */
    public static Drawable applyColorFilter(Context context, int colorId,int drawableId) {
        Drawable addIcon = context.getResources().getDrawable(drawableId);
        addIcon = addIcon.mutate();
        addIcon.setColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY);
        return addIcon;
    }

    public static Drawable applySecondaryColorFilter(Context context, int drawableId) {
        Drawable addIcon = context.getResources().getDrawable(drawableId);
        addIcon = addIcon.mutate();
        addIcon.setColorFilter(context.getResources().getColor(R.color.secondary_color), PorterDuff.Mode.MULTIPLY);
        return addIcon;
    }


    public static void applySecondaryColorFilter(Context context, int drawableId, final ImageView button) {
        button.setImageDrawable(applySecondaryColorFilter(context,drawableId));
    }
}
