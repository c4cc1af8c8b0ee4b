/*
 * Starts the app through its launcher intent with the debuggable flag switched on or off, then
 * checks what the main screen shows. launch is shared by the other test classes, and dump and
 * screenshot are the view probes they reuse. In a debug build the tool grid, version label,
 * empty-state layout and logo long-press are checked. In a release build the activity finishes and
 * the long-press is never wired.
 */
package com.rensalia.sdgetsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Activity.MainActivity;
import com.rensalia.sdgetsign.Sign.ToolEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** Job 1: the app opens on its main screen, as Android starts it (MyApp, then the launcher intent). */
@RunWith(AppRunner.class)
public class AppStartTest {

    /** Starts MainActivity through the manifest's launcher intent, marked as a debug or release build. */
    public static ActivityController<MainActivity> launch(boolean debug) {
        // FileProvider keeps its roots in a static cache: drop the previous test's files dir
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The flag is set on the shared ApplicationInfo before the activity is built, so anything
        // MainActivity reads during creation already sees it. OR and AND-NOT change only that one
        // bit and leave the other flags as they are.
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        info.flags = debug ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
        // The intent comes from the package manager, so the manifest's launcher entry picks the
        // component, just as on a device.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start and resume, so the returned controller
        // holds an activity that is already on screen.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void debugBuildOpensMainScreen() throws Exception {
        // The runner builds the manifest's application class before any activity, so MyApp's
        // startup has already run here.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);
        MainActivity activity = launch(true).get();
        GridView tools = activity.findViewById(R.id.id_menu_gridview);
        // The grid has one cell per ToolEnum value, so adding a tool changes this count.
        assertEquals(ToolEnum.values().length, tools.getAdapter().getCount());
        // Index 2 is the FileSign cell, following the grid order that Flows.tool lists.
        View cell = tools.getAdapter().getView(2, null, tools);
        assertEquals(ToolEnum.FileSign.getName(), ((TextView) cell.findViewById(R.id.id_name)).getText().toString());
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // dump is used so the check holds whether the id names a TextView itself or a layout
        // holding one.
        assertTrue(dump(activity.findViewById(R.id.id_bt_update)).contains("当前版本：" + version));
        // On a fresh launch no record has been saved yet, so the empty-state layout shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_empty_layout).getVisibility());
        assertTrue(shadowOf((View) activity.findViewById(R.id.id_logo)).getOnLongClickListener() != null);
        assertTrue(!activity.isFinishing());
        // The path is relative to the working directory, and screenshot creates target/ if it is
        // missing.
        screenshot(activity.getWindow().getDecorView(), new File("target/main-screen.png"));
    }

    @Test
    public void releaseBuildWithForeignSignatureExits() {
        MainActivity activity = launch(false).get();
        // A non-debuggable launch finishes during setup, and the logo gets no long-press listener.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf((View) activity.findViewById(R.id.id_logo)).getOnLongClickListener() == null);
    }

    /** All the texts under a view, one after another. */
    public static String dump(View view) {
        // A TextView ends the recursion, and its text is followed by a newline. Texts of any other
        // view are gathered depth-first in child order, and a leaf that is not a TextView adds
        // nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(dump(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Lays the view out at a phone's size and writes what it draws as a PNG. */
    public static void screenshot(View view, File file) throws Exception {
        // EXACTLY specs fix the size at 1080x1920 whatever display the runner emulates. layout
        // must follow measure before draw, or the views keep zero bounds and nothing is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the parent folders; the path given by the caller must therefore have a parent
        // part.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
