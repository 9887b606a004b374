/*
 * Stand-in for a card library's card header, under the name the app's shrunk build gives it:
 * a header layout that a(View) fills, and its title A.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public String A;
    public final int layout;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    /** Fills the inflated header view. */
    public void a(View view) {
    }
}
