/*
 * Stand-in for a card library's card class, under the name the app's shrunk build gives it:
 * the base of every card that a CardViewNative shows.
 */
package it.gmariotti.cardslib.library.a;

import android.view.ViewGroup;

public abstract class b_2 {
    /** Puts this card's views into the container, in place of what it showed. */
    public abstract void render(ViewGroup container);
}
