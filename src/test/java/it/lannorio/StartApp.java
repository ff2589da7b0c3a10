/*
 * The test class starts the local server before the run and stops it afterwards. The single test
 * logs each visible row as its title, category and date. NATIVE graphics mode lets the view tree
 * draw real pixels into the bitmap.
 */
package it.lannorio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import it.lannorio.newsengine.LannorioRssReaderActivity;
import it.lannorio.newsengine.R;

/**
 * The start: runs the app in its host, Robolectric, as Android does (the application, then the
 * launcher activity through its launcher intent) against the servers in stubs/, lets it load the
 * visible tab, prints the tabs and the rows, and draws the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        // Unlike the other test classes, this one stops the server once it is done.
        AppHost.stopServer();
    }

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        // The intent carries CATEGORY_LAUNCHER as the home screen would send it, not only
        // ACTION_MAIN.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LannorioRssReaderActivity activity = Robolectric.buildActivity(LannorioRssReaderActivity.class, launcher)
                .setup().get();
        // The rows are awaited before anything is printed or drawn, so the screenshot shows the
        // loaded tab.
        LaunchTest.visibleRows(activity);

        System.out.println("Tabs: " + String.join(" | ", LaunchTest.tabs(activity)));
        RecyclerView list = LaunchTest.visibleList(activity);
        System.out.println("Rows of the visible tab:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The text helper gives "" for a view the row lacks, so a row without a category or
            // date still prints.
            System.out.println("  " + text(row, R.id.itemTitle) + "  [" + text(row, R.id.itemCategory) + ", "
                    + text(row, R.id.itemDate) + "]");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
