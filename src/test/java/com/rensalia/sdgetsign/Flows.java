package com.rensalia.sdgetsign;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** What a user does around the screens: grant storage, keep a photo in Pictures, pick it in the picker. */
public final class Flows {
    private Flows() {
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Writes the bitmap as a PNG into the public Pictures folder, where the picker looks. */
    public static File putPicture(String name, Bitmap bitmap) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps item `which` of the latest list dialog (picker, bottom menu) and lets the main looper run. */
    public static void pick(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        idle();
    }

    /** A bitmap of one colour. */
    public static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Clicks the view with this id and lets the main looper run. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps cell `cell` of the main screen's tool grid (0 GetSign, 1 GetGon, 2 FileSign, 3 AddWater). */
    public static void tool(Activity main, int cell) {
        GridView tools = main.findViewById(R.id.id_menu_gridview);
        tools.getAdapter().getView(cell, null, tools).findViewById(R.id.id_square).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
