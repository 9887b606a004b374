/*
 * Stand-in for a card library's "card with a list", under the names the app's shrunk build gives
 * it: a header, then one row view per row, each answering a click with its listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    protected Context v;
    private i header;
    private List<c_2> rows;

    public a_2(Context context) {
        v = context;
    }

    /** The header. */
    protected abstract i a();

    /** Set-up, before the rows are made. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c_2> c();

    /** The layout of one row. */
    public abstract int d();

    /** Binds a row to its inflated view. */
    public abstract View a(c_2 row, View view);

    /** Builds the card: header, set-up, rows. */
    public void w() {
        header = a();
        b();
        rows = c();
    }

    /** Whether a progress bar shows while rows load; this stand-in has its rows at once after w(). */
    public void a(boolean useProgressBar) {
    }

    @Override
    public void render(ViewGroup container) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(v);
        View headerView = inflater.inflate(header.layout, container, false);
        header.a(headerView);
        container.addView(headerView);
        for (final c_2 row : rows) {
            View rowView = a(row, inflater.inflate(d(), container, false));
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (row.listener != null) {
                        row.listener.a(row);
                    }
                }
            });
            container.addView(rowView);
        }
    }

    /** A row. */
    public abstract static class c_2 {
        d_2 listener;
    }

    /** A row of a card that answers clicks. */
    public static class a_3 extends c_2 {
        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }
    }

    /** A row's click listener. */
    public interface d_2 {
        void a(c_2 row);
    }
}
