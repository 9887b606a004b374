/*
 * Stand-in for an image library's controller builder, under the name the app's shrunk build gives
 * it: a controller says which image a SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

public final class c_2 {
    private Uri uri;
    private Controller oldController;

    /** The image of a controller. */
    public static final class Controller {
        public final Uri uri;

        Controller(Uri uri) {
            this.uri = uri;
        }
    }

    /** The image to show, from a request or a URI. */
    public c_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    /** Whether animations play on their own; this stand-in shows still images only. */
    public c_2 a(boolean autoPlayAnimations) {
        return this;
    }

    /** The view's current controller, kept when it already shows the same image. */
    public c_2 a(Controller oldController) {
        this.oldController = oldController;
        return this;
    }

    public Controller c() {
        if (oldController != null && oldController.uri.equals(uri)) {
            return oldController;
        }
        return new Controller(uri);
    }
}
