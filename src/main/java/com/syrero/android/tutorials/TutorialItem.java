/*
 * Contract for a tutorial entry that supplies a View to display.
 */
package com.syrero.android.tutorials;

import android.view.View;

public interface TutorialItem {

    public View getView();
}
