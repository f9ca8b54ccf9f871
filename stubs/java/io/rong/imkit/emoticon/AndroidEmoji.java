/*
 * Stand-in for the Rong IM kit's emoji helper (no registry serves it). The kit swaps emoji characters for its own
 * images; Android draws emoji characters itself, so the text is shown as it is.
 */
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {

    public static Spannable ensure(Spannable text) {
        return text;
    }
}
