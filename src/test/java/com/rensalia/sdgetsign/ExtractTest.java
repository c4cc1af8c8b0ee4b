/*
 * Draws a 200x200 white photo holding a black and a dark-grey stroke plus a red ring and a
 * rose-red bar, and writes it to Pictures. Each test opens the matching extractor from the main
 * grid and reads the result bitmap at fixed sample points. It then taps save and checks the single
 * stored record and the PNG it points to. mMain is shared by open and the tests, so the permission
 * test's launch is reused by its later open call.
 */
package com.rensalia.sdgetsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.rensalia.sdgetsign.Activity.MainActivity;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.Sign.GetGonActivity;
import com.rensalia.sdgetsign.Sign.GetSignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** Jobs 2 and 3: extract a signature / a seal from a photo and save it. */
@RunWith(AppRunner.class)
public class ExtractTest {
    // 白纸，黑色笔画（纯黑 + 深灰），红章（色相两侧：正红 + 玫红）
    private static final int INK = Color.BLACK, INK2 = Color.rgb(70, 70, 70);
    /**
     * RED2 sits on the far side of the hue wrap from RED, so both ends of the red range are
     * covered.
     */
    private static final int RED = Color.rgb(220, 30, 30), RED2 = Color.rgb(210, 20, 70);
    /**
     * Points in the order assertPixels expects: (20,50) is on the black line, (60,50) on the grey
     * line, (150,40) on the ring's top edge (centre y 55 minus radius 15), (150,70) inside the
     * bar, and (100,150) on bare paper.
     */
    private static final int[][] AT = {{20, 50}, {60, 50}, {150, 40}, {150, 70}, {100, 150}};
    /**
     * null until open or sealAndNoPermission launches the app. The controller is kept, not just
     * the activity, so the main screen can be paused and resumed.
     */
    private ActivityController<MainActivity> mMain;

    @Test
    public void signature() throws Exception {
        Activity a = open(0, GetSignActivity.class);
        Bitmap r = result(a);
        // By default both strokes keep their colours, while the seal and the paper become
        // transparent.
        assertPixels(r, INK, INK2, 0, 0, 0);
        int all = count(r);
        ((SeekBar) a.findViewById(R.id.id_seekbar_v)).setProgress(40);
        // After the seek bar moves to 40, the result is read again: the grey stroke (70,70,70)
        // drops out and only pure black stays.
        Bitmap low = result(a);
        assertPixels(low, INK, 0, 0, 0, 0);
        assertTrue(count(low) > 0 && count(low) < all);
        // The saved PNG matches the lowered setting, so saving uses the current threshold rather
        // than the first one.
        Bitmap saved = save(a, "sign");
        assertPixels(saved, INK, 0, 0, 0, 0);
        // Pausing and resuming makes the main screen list the new record in its grid.
        mMain.pause().resume();
        GridView grid = mMain.get().findViewById(R.id.id_listview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.GONE, mMain.get().findViewById(R.id.id_empty_layout).getVisibility());
        Flows.idle();
        ImageView thumb = ((ViewGroup) grid.getChildAt(0)).findViewById(R.id.id_img);
        // The thumbnail arrives asynchronously. This polls up to 250 times, sleeping 20 ms each
        // and running the looper, so about 5 s in all.
        for (int i = 0; i < 250 && thumb.getDrawable() == null; i++) {
            Thread.sleep(20);
            Flows.idle();
        }
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The thumbnail must be neither blank nor fully opaque, so it shows the transparent
        // cut-out.
        assertTrue(count(shown) > 0 && count(shown) < shown.getWidth() * shown.getHeight());
    }

    @Test
    public void sealAndNoPermission() throws Exception {
        // Launched without a storage grant, so the tool's first tap has no permission to work
        // with.
        mMain = AppStartTest.launch(true);
        Flows.tool(mMain.get(), 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // 只有系统的授权请求，没有选图框或提取页
        assertTrue(shadowOf(mMain.get()).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        assertNull(shadowOf(mMain.get()).getNextStartedActivity());
        // open then grants storage and taps the seal tool again.
        Activity a = open(1, GetGonActivity.class);
        // The seal keeps both reds and drops the ink and the paper.
        assertPixels(result(a), 0, 0, RED, RED2, 0);
        assertPixels(save(a, "gon"), 0, 0, RED, RED2, 0);
        // The seal was saved as "gon", so no "sign" record exists.
        assertEquals(0, DrawBeanSqlUtil.getInstance().searchByType("sign").size());
    }

    /**
     * A stroke width of 6 centred on y 50 covers rows 47 to 53, so the sample points fall inside
     * the lines.
     */
    private static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setStrokeWidth(6);
        p.setColor(INK);
        c.drawLine(10, 50, 50, 50, p);
        p.setColor(INK2);
        c.drawLine(55, 50, 90, 50, p);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(RED);
        c.drawCircle(150, 55, 15, p);
        p.setStyle(Paint.Style.FILL);
        p.setColor(RED2);
        c.drawRect(140, 65, 160, 75, p);
        return b;
    }

    // 授权 -> 点工具 -> 选图 -> 打开提取页
    private Activity open(int cell, Class<? extends Activity> target) throws Exception {
        // Launches only when no main screen exists, so a test that has already launched keeps its
        // activity.
        if (mMain == null) {
            mMain = AppStartTest.launch(true);
        }
        // The photo is written before the tool tap, so the picker has it for item 0.
        File photo = Flows.putPicture("a.png", photo());
        Flows.grantStorage();
        Flows.tool(mMain.get(), cell);
        Flows.pick(0);
        Intent it = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(target.getName(), it.getComponent().getClassName());
        // The extractor receives the absolute path of the picked file in the "path" extra.
        assertEquals(photo.getAbsolutePath(), it.getStringExtra("path"));
        return Robolectric.buildActivity(target, it).setup().get();
    }

    /**
     * The result is read from the id_result ImageView, whose drawable is assumed to be a
     * BitmapDrawable.
     */
    private static Bitmap result(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.id_result)).getDrawable()).getBitmap();
    }

    // 点保存：关闭页面，存一条记录和应用目录里的PNG，返回读回的PNG
    private static Bitmap save(Activity a, String type) {
        ((ViewGroup) a.findViewById(R.id.id_title_bar)).getChildAt(2).performClick();
        // Runs the save work on the main looper before the database is checked.
        Flows.idle();
        assertTrue(a.isFinishing());
        List<DrawBean> list = DrawBeanSqlUtil.getInstance().searchByType(type);
        assertEquals(1, list.size());
        File f = new File(list.get(0).getImgPath());
        // Saved images go into the img folder under the app's files directory.
        assertEquals(new File(a.getFilesDir(), "img"), f.getParentFile());
        assertTrue(f.getName().endsWith(".png"));
        return BitmapFactory.decodeFile(f.getPath());
    }

    // 各取样点（笔画、笔画2、章、章2、纸）：0 = 透明，否则原色不透明
    private static void assertPixels(Bitmap b, int... want) {
        for (int i = 0; i < AT.length; i++) {
            int px = b.getPixel(AT[i][0], AT[i][1]);
            // A wanted 0 checks only that alpha is 0. Any other value must match the full ARGB
            // exactly, so a kept colour has to stay opaque and unchanged.
            assertEquals("at " + i, want[i], want[i] == 0 ? Color.alpha(px) : px);
        }
    }

    /**
     * Counts the pixels with any opacity. For example, a fully opaque 200x200 bitmap gives 40000.
     */
    private static int count(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        return n;
    }
}
