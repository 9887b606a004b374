/*
 * Stand-in for a card library's card view: shows one card, its header above its rows.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

/**
 * A vertical LinearLayout here; the library's CardViewNative extends the support CardView.
 */
public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(b_2 card) {
        this.card = card;
        card.render(this);
    }

    public b_2 getCard() {
        return card;
    }

    /** Shows a new card in place of the shown one. */
    public void a(b_2 card) {
        setCard(card);
    }
}
