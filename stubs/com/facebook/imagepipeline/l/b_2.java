/*
 * Stand-in for an image library's request builder, under the name the app's shrunk build gives
 * it. A request is the URI of its image; a drawable resource is res:///<id>.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public final class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(int drawableRes) {
        return new b_2(Uri.parse("res:///" + drawableRes));
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    /** The request. */
    public Uri a() {
        return uri;
    }
}
