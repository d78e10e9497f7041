/*
 * Starts Main on Robolectric with native graphics, lets its feeds answer, prints the front page
 * URL, the menu's group names and the weather text, then opens the drawer and saves the whole
 * window as a PNG. Without the LocalFeeds rule, the feeds go wherever the app's URLs point.
 */
package no.obvazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): opens Main on Robolectric, the host here, prints what the screen shows and
 * writes target/main.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Give the menu and weather feeds a few seconds to answer.
        for (int i = 0; i < 30; i++) {
            // Each round advances the looper's fake clock 100 ms and also sleeps 100 ms of real
            // time, giving background feed threads about 3 s in all to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Front page: " + shadowOf((WebView) main.findViewById(R.id.webViewMainForside)).getLastLoadedUrl());
        ExpandableListAdapter menu = ((ExpandableListView) main.findViewById(R.id.listMenuContent)).getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        // Joins the group names with ", ", adding no separator before the first one.
        for (int g = 0; g < menu.getGroupCount(); g++)
            groups.append(g == 0 ? "" : ", ").append(menu.getGroup(g));
        System.out.println("Menu: " + groups);
        System.out.println("Weather: " + ((TextView) main.findViewById(R.id.txtWeather)).getText() + " "
                + ((TextView) main.findViewById(R.id.txtGrader)).getText());

        Main.getDrawer().openDrawer(Main.getDrawerLin());
        // One second of looper time lets the drawer finish opening before the window is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View window = main.getWindow().getDecorView();
        // The bitmap matches the decor view's size from the layout that setup() ran; NATIVE
        // graphics mode makes draw() render real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // FileOutputStream needs the target directory to exist relative to the working directory;
        // it does not create it.
        FileOutputStream out = new FileOutputStream("target/main.png");
        // PNG is lossless, so the quality value 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: target/main.png");
    }
}
