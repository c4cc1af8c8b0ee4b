/*
 * Robolectric tests, run under AppRunner, for browsing stored drawings, for the preview screen's
 * rotate, delete, share and save buttons, for clearing all data from the settings popup, and for
 * the DrawBeanSqlUtil queries beneath them. Most tests call seed first, which writes three
 * solid-colour images through ImgUtil, records each one and launches the main screen. open then
 * taps a grid cell and builds ImgPreActivity from the intent that tap recorded, keeping its
 * controller in mPre. The helpers top, shown and paths turn top-bar text, displayed pixels and
 * query results into strings or colours that the assertions compare.
 */
package com.rensalia.sdgetsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Activity.ImgPreActivity;
import com.rensalia.sdgetsign.Activity.MainActivity;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.Util.ImgUtil;
import com.rensalia.sdgetsign.Util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Job 6 (browse saved) and job 7 (clear data), and the storage rules they rest on. */
@RunWith(AppRunner.class)
public class RecordsTest {
    /**
     * Seed colours in insertion order. The grid and pager list records newest first, so grid cell
     * i shows COLORS[2 - i] and pager page i holds mPaths.get(2 - i).
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * File paths in the same order as COLORS: index 0 is red (oldest) and index 2 is blue
     * (newest).
     */
    private final List<String> mPaths = new ArrayList<>();
    private MainActivity mMain;
    /**
     * Controller of the last preview opened, kept so browse can recreate that activity.
     */
    private ActivityController<ImgPreActivity> mPre;

    /** Three 40x20 PNGs in red, green, blue stored in that order (blue newest), then the main screen. */
    private void seed() {
        for (int c : COLORS) {
            // TimeUtils.createID names the file. The returned path fills all three path fields of
            // the record and is kept for the assertions.
            String p = ImgUtil.saveBitmpToAPPFile(Flows.solid(40, 20, c), TimeUtils.createID());
            DrawBeanSqlUtil.getInstance().add(new DrawBean(null, p, p, p, "png"));
            mPaths.add(p);
        }
        // The main screen starts only after the records exist, so its grid loads all three.
        mMain = AppStartTest.launch(true).get();
    }

    /** Taps thumbnail i of the main grid and brings up the screen it starts. */
    private ImgPreActivity open(int i) {
        GridView grid = mMain.findViewById(R.id.id_listview);
        grid.getChildAt(i).performClick();
        // Robolectric records the started intent instead of running it, so the preview is built by
        // hand from that intent.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(ImgPreActivity.class.getName(), intent.getComponent().getClassName());
        // The position extra must equal the tapped grid index; -1 would mean the extra is missing.
        assertEquals(i, intent.getIntExtra("position", -1));
        // setup runs create, start and resume, so the preview's views exist before it is returned.
        mPre = Robolectric.buildActivity(ImgPreActivity.class, intent).setup();
        return mPre.get();
    }

    /** Path and counter shown in the top bar. */
    private static String top(Activity a) {
        // Joins the path and the counter with one space, giving a path followed by " (2/3)" for
        // the second of three.
        return ((TextView) a.findViewById(R.id.id_path)).getText() + " "
                + ((TextView) a.findViewById(R.id.id_positon_now)).getText();
    }

    /** Centre colour of the image an ImageView shows, once Glide has set it. */
    private static int shown(ImageView v) throws Exception {
        // Glide sets the drawable asynchronously, so this polls up to 1000 times, 10 ms apart
        // (about ten seconds), draining the main looper each time. If nothing arrives, the lines
        // below fail on a null drawable.
        for (int i = 0; i < 1000 && v.getDrawable() == null; i++) {
            Thread.sleep(10);
            Flows.idle();
        }
        Drawable d = v.getDrawable();
        // Drawing into a bitmap of the drawable's intrinsic size works for any drawable type. The
        // centre pixel of a solid image has the seed colour whatever scaling Glide applied.
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Joins image paths with no separator, so record order reads directly from one string; an
     * empty list gives "".
     */
    private static String paths(List<DrawBean> list) {
        StringBuilder sb = new StringBuilder();
        for (DrawBean b : list) {
            sb.append(b.getImgPath());
        }
        return sb.toString();
    }

    @Test
    public void browse() throws Exception {
        seed();
        GridView grid = mMain.findViewById(R.id.id_listview);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Newest first: cell 0 shows blue and cell 2 shows red.
            assertEquals(COLORS[2 - i], shown((ImageView) grid.getChildAt(i).findViewById(R.id.id_img)));
        }
        ImgPreActivity pre = open(1);
        // Grid index 1 is the middle record, and the counter is 1-based, so it reads 2/3.
        assertEquals(mPaths.get(1) + " (2/3)", top(pre));
        ViewPager pager = pre.findViewById(R.id.id_view_pager);
        // The top bar follows each page change once the looper is idled.
        pager.setCurrentItem(0);
        Flows.idle();
        assertEquals(mPaths.get(2) + " (1/3)", top(pre));
        pager.setCurrentItem(2);
        Flows.idle();
        assertEquals(mPaths.get(0) + " (3/3)", top(pre));
        View photo = pager.findViewById(R.id.id_yy_photoview);
        assertNotNull(((ImageView) photo).getDrawable());
        View bar = pre.findViewById(R.id.id_top_layout), bottom = pre.findViewById(R.id.id_bottom_layout);
        // One tap on the photo hides both bars, and a second tap shows them again.
        photo.performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // turning the device rebuilds the pages from their saved state
        pre = mPre.recreate().get();
        assertNotNull(((ImageView) pre.findViewById(R.id.id_yy_photoview)).getDrawable());
    }

    @Test
    public void rotateTurnsShownFile() {
        seed();
        // Grid index 0 opens the newest record, the blue image at mPaths.get(2).
        ImgPreActivity pre = open(0);
        Flows.click(pre, R.id.id_rotate);
        Bitmap b = BitmapFactory.decodeFile(mPaths.get(2));
        // The 40x20 file is rewritten a quarter turn round, so it decodes as 20x40. The middle
        // file still decodes with width 40.
        assertEquals(20, b.getWidth());
        assertEquals(40, b.getHeight());
        assertEquals(40, BitmapFactory.decodeFile(mPaths.get(1)).getWidth());
        // Rotating keeps the same page and counter.
        assertEquals(mPaths.get(2) + " (1/3)", top(pre));
        // a file that is gone has nothing to turn
        assertTrue(new File(mPaths.get(2)).delete());
        Flows.click(pre, R.id.id_rotate);
        assertEquals(mPaths.get(2) + " (1/3)", top(pre));
    }

    @Test
    public void deleteRemovesRecordAndLastClosesScreen() {
        seed();
        ImgPreActivity pre = open(1);
        // Deleting the middle (green) record leaves red and blue in insertion order, a two-page
        // pager, and the view on the newest page at 1/2.
        Flows.click(pre, R.id.id_del);
        assertEquals(mPaths.get(0) + mPaths.get(2), paths(DrawBeanSqlUtil.getInstance().searchAll()));
        assertEquals(2, ((ViewPager) pre.findViewById(R.id.id_view_pager)).getAdapter().getCount());
        assertEquals(mPaths.get(2) + " (1/2)", top(pre));
        // After the blue page is deleted, only red is left, shown as 1/1, and the screen stays
        // open.
        Flows.click(pre, R.id.id_del);
        assertEquals(mPaths.get(0) + " (1/1)", top(pre));
        assertFalse(pre.isFinishing());
        // Deleting the last record finishes the screen and empties the table.
        Flows.click(pre, R.id.id_del);
        assertTrue(pre.isFinishing());
        assertEquals(0, DrawBeanSqlUtil.getInstance().searchAll().size());
    }

    @Test
    public void shareAndSave() throws Exception {
        seed();
        // Grid index 2 is the oldest record, the red image at mPaths.get(0).
        ImgPreActivity pre = open(2);
        Flows.click(pre, R.id.id_share);
        // The chooser is started through the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The image goes out as a content Uri from the app's FileProvider authority. Reading it
        // back gives red at (20, 10), the centre of the 40x20 image.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.rensalia.sdgetsign.fileprovider", uri.getAuthority());
        ContentResolver cr = MyApp.getContext().getContentResolver();
        try (InputStream in = cr.openInputStream(uri)) {
            assertEquals(COLORS[0], BitmapFactory.decodeStream(in).getPixel(20, 10));
        }
        // Save shows a toast and inserts one row into the external MediaStore images table. That
        // row's display name is the tail of the stored path.
        Flows.click(pre, R.id.id_save);
        assertEquals("已保存到系统相册", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver.InsertStatement insert = shadowOf(cr).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertTrue(mPaths.get(0).endsWith(insert.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME)));
    }

    /** Taps item 0 ("清空数据") of the settings popup. */
    private void clearItem() {
        Flows.click(mMain, R.id.top_setting);
        // The settings button opens a PopupWindow whose content view is a ListView.
        // performItemClick with a null view taps row 0.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, 0, 0);
        Flows.idle();
    }

    /**
     * button is a DialogInterface constant, pressed on the confirm dialog that clearItem opens.
     */
    private void answer(int button) {
        clearItem();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Flows.idle();
    }

    @Test
    public void clearData() {
        seed();
        View empty = mMain.findViewById(R.id.id_empty_layout);
        // Cancelling keeps all three records and keeps the empty-state layout hidden.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, DrawBeanSqlUtil.getInstance().searchAll().size());
        assertEquals(View.GONE, empty.getVisibility());
        // Confirming empties the table and the grid and shows the empty-state layout.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DrawBeanSqlUtil.getInstance().searchAll().size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((GridView) mMain.findViewById(R.id.id_listview)).getAdapter().getCount());
        // With nothing stored, the clear item shows a toast instead of a dialog, so the latest
        // dialog stays the earlier one.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        clearItem();
        assertEquals("请先添加内容", ShadowToast.getTextOfLatestToast());
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void storageOrdersTypeFilterAndDeleteById() {
        // Works on the database alone, with no seed and no activity.
        DrawBeanSqlUtil db = DrawBeanSqlUtil.getInstance();
        DrawBean a = new DrawBean(null, "a", "a2", "a3", "sign");
        DrawBean b = new DrawBean(null, "b", "b", "b", "gon");
        DrawBean c = new DrawBean(null, "c", "c", "c", "sign");
        db.add(a);
        db.add(b);
        db.add(c);
        // searchAll returns insertion order and searchAllRangeDes returns the reverse.
        assertEquals("abc", paths(db.searchAll()));
        assertEquals("cba", paths(db.searchAllRangeDes()));
        DrawBean first = db.searchByType("sign").get(0);
        // add fills in the id on the object passed in. A record read back keeps its second and
        // third paths and its type.
        assertEquals("a2a3sign" + a.getDrawID(), first.getPath2() + first.getPath3() + first.getType() + first.getDrawID());
        assertEquals("ac", paths(db.searchByType("sign")));
        assertEquals("b", paths(db.searchByType("gon")));
        // A type string holding quotes and an OR clause must match no record.
        assertEquals("", paths(db.searchByType("x' OR '1'='1")));
        // Deleting by a's id removes only a, leaving c and b newest first.
        db.delByID(a.getDrawID());
        assertEquals("cb", paths(db.searchAllRangeDes()));
    }
}
