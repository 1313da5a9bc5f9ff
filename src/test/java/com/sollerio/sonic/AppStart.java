/*
 * Starts MainActivity under Robolectric and waits until its main layout holds children. It then
 * prints the stored current unit id and each button's record and on-screen bounds, and writes a
 * PNG of the whole window. The stub server and the polling wait come from AppTestBase, which this
 * class extends.
 */
package com.sollerio.sonic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollerio.sonic.BasicFunction.Acitvity.MainActivity;
import com.sollerio.sonic.Database.Table_Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (see README): the stub server, then MainActivity under Robolectric through the
 * start-up flow; prints what the main screen shows and writes target/main-screen.png.
 * Run with: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        // setup() runs the activity through create, start and resume, but the buttons may be added
        // later from worker threads, hence the wait below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.activity_layout_main);
        waitFor("the main screen", () -> layout.getChildCount() > 0);
        // -1 is printed when no unit id is stored under that key in that preferences file.
        System.out.println("Unit: " + activity.getSharedPreferences("GTCLOUD_Content", 0).getLong("current_unit_id", -1));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View button = layout.getChildAt(i);
            // The cast expects every child of the main layout to carry a Table_Button as its tag.
            Table_Button data = (Table_Button) button.getTag();
            System.out.println("Button " + data.getButton_id() + " " + data.getName() + " (" + data.getFunction_type() + ") at "
                    + button.getLeft() + "," + button.getTop() + " " + button.getWidth() + "x" + button.getHeight());
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the class's NATIVE graphics mode is
        // what lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        // PNG is lossless, so the quality value 100 is ignored. The path is relative to the
        // working directory, which for a Maven run is the module folder.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/main-screen.png");
    }
}
