/*
 * Applies one font from the app's assets to text views, loading it once and reusing it afterwards.
 */
package com.syrero.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {
    private static Typeface sTypeface=null;
    public static void setTypeFace(TextView textView){
        textView.setTypeface(getFont(textView.getContext()));
    }

    public static void setTypeFace(TextView textView,int type){
        // type is a Typeface style such as Typeface.BOLD, applied on top of the shared font.
        textView.setTypeface(getFont(textView.getContext()),type);
    }
    public static Typeface getFont(Context context){
        // The font loads on first use only, so the context matters just for that first call.
        if(sTypeface==null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), "SourceSans.ttf");
        }
        return sTypeface;
    }
}
