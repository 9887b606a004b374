/*
 * Boots the application under Robolectric with native graphics, so the decor view draws into a
 * real bitmap. The server starts before the activity is built, so the app's first requests find
 * it, and the finally block stops it even when the wait or the drawing fails.
 */
package com.wellaren;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.portal.verdolaga.app.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * The start command (README), not a test: runs MainActivity in Robolectric with the stub forum on
 * the address of the app's settings, writes target/screen.png and prints the rows of the cards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ForumServer server = new ForumServer();
        // The port comes from the app's configured ForumUrl, so the app's own requests reach this
        // server. A URL with no explicit port gives -1, which the socket address rejects.
        server.start(URI.create(app.configManager.config.ForumUrl).getPort());
        try {
            final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Drawing waits for the forum card, so both the picture and the printed rows include
            // it.
            ForumTestBase.await(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality of 100 is ignored. The relative path needs a
                // target folder in the working directory.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            for (int id : new int[] { R.id.card_account, R.id.card_forum }) {
                CardViewNative card = (CardViewNative) main.findViewById(id);
                System.out.println(ForumTestBase.title(card) + ": " + ForumTestBase.rows(card));
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            server.stop();
        }
    }
}
