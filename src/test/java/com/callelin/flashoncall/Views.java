/*
 * Two lookups for Robolectric tests. One is a depth-first search of a view tree for the first
 * visible TextView whose text matches exactly. The other gives the class name of the next activity
 * a given activity started.
 */
package com.callelin.flashoncall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a shown text, such as a snackbar's or a dialog's, and the screen an activity opened. */
final class Views {

    static TextView withText(View root, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        // isShown also requires every ancestor to be visible.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are searched in index order, and the first match in depth-first order
                // wins.
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String startedClass(Activity activity) {
        // Robolectric takes the intent off the started-activity queue, so a second call sees the
        // next one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
