/*
 * Stand-in for an image library's image view: shows the drawable of a res:///<id> URI, or the
 * image it downloads from any other URI.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private c_2.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2.Controller getController() {
        return controller;
    }

    public void setController(final c_2.Controller controller) {
        if (controller == this.controller) {
            return;
        }
        this.controller = controller;
        // A null controller throws here, unlike Fresco's view, which accepts null to clear its
        // controller.
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
            return;
        }
        setImageDrawable(null);
        // Each non-resource image is downloaded afresh on a new thread with no cache, unlike
        // Fresco, whose pipeline caches images.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later controller wins over an image still on its way.
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    android.util.Log.e("SimpleDraweeView", "no image at " + controller.uri, ex);
                }
            }
        }).start();
    }
}
