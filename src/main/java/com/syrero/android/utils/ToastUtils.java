/*
 * Makes a view show a short toast with a given string resource when it is long-pressed.
 */
package com.syrero.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils {
    public static final void enableLongPressedToast(final Context context, View button, final int resId) {
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so no other long-click handling follows
                // it.
                return true;
            }
        });
    }
}
