/*
 * Robolectric tests of the signing editor YYActivityAddSign, the sticker editor YYActivityStick,
 * and the undo, redo and clear rules of the MyDrawViewPlus page they both draw on. Images are
 * seeded as solid-colour bitmaps in app files, the database and the public pictures folder.
 * Screens are reached by tapping main-screen tools and picker rows through Flows, and each started
 * activity is built from its recorded intent with next. Checks read single pixels of the page
 * bitmap with px, so every position is worked out from the page size and from the known sizes and
 * colours of the seeded images.
 */
package com.rensalia.sdgetsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.rensalia.sdgetsign.Activity.MainActivity;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.Sign.GetGonActivity;
import com.rensalia.sdgetsign.Sign.GetSignActivity;
import com.rensalia.sdgetsign.StickView.Core.Enum.StickEnum;
import com.rensalia.sdgetsign.StickView.Core.MyDrawViewPlus;
import com.rensalia.sdgetsign.StickView.SDK.HorizontalListView;
import com.rensalia.sdgetsign.StickView.SDK.YYActivityAddSign;
import com.rensalia.sdgetsign.StickView.SDK.YYActivityStick;
import com.rensalia.sdgetsign.StickView.SDK.YYStickViewSDK;
import com.rensalia.sdgetsign.Util.ImgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 and 12: sign a file, the sticker editor, and the page's undo/redo/clear rules. */
@RunWith(AppRunner.class)
public class StickTest {
    /**
     * Yellow marks a page background, black a signature, and white an empty page.
     */
    private static final int BK = Color.BLACK, Y = Color.YELLOW, W = Color.WHITE;

    /**
     * Reads the activity that from last started, asserts its class, builds it through setup and
     * idles the looper so posted work has run.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, i).setup().get();
        Flows.idle();
        return a;
    }

    private static MyDrawViewPlus page(Activity a) {
        return a.findViewById(R.id.id_my_view);
    }

    /**
     * Compares hex strings so a failure prints readable ARGB values.
     */
    private static void px(Bitmap b, int x, int y, int c) {
        assertEquals(Integer.toHexString(c), Integer.toHexString(b.getPixel(x, y)));
    }

    /** add -> "从签名图片选择": the dialog's cell pos of the given grid. */
    private static View cell(Activity ed, int grid, int pos) {
        Flows.click(ed, R.id.id_add);
        Flows.pick(0);
        GridView g = ShadowDialog.getLatestDialog().findViewById(grid);
        assertEquals(2, g.getAdapter().getCount());
        // Each call opens a fresh dialog. Both grids must hold two cells, the stored image and the
        // add cell, and getView builds the cell without a recycled view.
        return g.getAdapter().getView(pos, null, g);
    }

    private static YYActivityAddSign openEditor(MainActivity main) {
        // Tool 2 and picker row 0. The picker sorts files by name, so row 0 is a_page.png wherever
        // that file is seeded.
        Flows.tool(main, 2);
        Flows.pick(0);
        return next(main, YYActivityAddSign.class);
    }

    private static void touch(View v, int action, float x, float y) {
        // Single-pointer event at view coordinates. Each obtained event is recycled after
        // dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void signAFile() throws Exception {
        Flows.grantStorage();
        DrawBeanSqlUtil db = DrawBeanSqlUtil.getInstance();
        // A 300x90 black signature and a 60x60 red gon image are saved and recorded under their
        // types.
        String s = ImgUtil.saveBitmpToAPPFile(Flows.solid(300, 90, BK), "s1");
        db.add(new DrawBean(null, s, s, s, "sign"));
        String g = ImgUtil.saveBitmpToAPPFile(Flows.solid(60, 60, Color.RED), "g1");
        db.add(new DrawBean(null, g, g, g, "gon"));
        // Sorted by name, a_page.png is picker row 0 and b_album.png is row 1.
        Flows.putPicture("a_page.png", Flows.solid(160, 120, Y));
        Flows.putPicture("b_album.png", Flows.solid(90, 60, Color.BLUE));
        MainActivity main = AppStartTest.launch(true).get();
        YYActivityAddSign ed = openEditor(main);
        View prompt = ed.findViewById(R.id.bt_add_sign);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        MyDrawViewPlus v = page(ed);
        Bitmap b = v.getBitmap();
        // The page spans the screen width at 4:3, so ph is three quarters of pw.
        int pw = b.getWidth(), ph = b.getHeight(), cx = pw / 2, cy = ph / 2;
        assertEquals(ed.getResources().getDisplayMetrics().widthPixels, pw);
        assertEquals(pw * 3 / 4, ph);
        // Nothing is placed yet, so the centre shows the yellow page.
        px(b, cx, cy, Y);
        // upper grid: sign + add cell, lower: gon + add cell
        assertEquals(View.VISIBLE, cell(ed, R.id.id_gridview_gon, 0).findViewById(R.id.id_img).getVisibility());
        assertEquals(View.VISIBLE, cell(ed, R.id.id_gridview_gon, 1).findViewById(R.id.id_add_layout).getVisibility());
        assertEquals(View.GONE, cell(ed, R.id.id_gridview_sign, 1).findViewById(R.id.id_img).getVisibility());
        // Picking the stored signature hides the prompt and puts it over the page centre.
        cell(ed, R.id.id_gridview_sign, 0).performClick();
        Flows.idle();
        assertEquals(View.GONE, prompt.getVisibility());
        px(v.getBitmap(), cx, cy, BK);
        // drag the 100x30 signature by (-60, +50) page pixels
        assertTrue(v.getWidth() > 0);
        // Touch events use view pixels, so k scales page pixels; if the view is pw wide, k is 1.
        float k = v.getWidth() / (float) pw;
        // Pressing on the signature's centre and releasing 60 left and 50 down moves it. The old
        // centre then shows yellow and the new point shows black.
        touch(v, MotionEvent.ACTION_DOWN, cx * k, cy * k);
        touch(v, MotionEvent.ACTION_MOVE, (cx - 60) * k, (cy + 50) * k);
        touch(v, MotionEvent.ACTION_UP, (cx - 60) * k, (cy + 50) * k);
        b = v.getBitmap();
        px(b, cx, cy, Y);
        px(b, cx - 60, cy + 50, BK);
        // Undo turns the drag target back to yellow, and redo makes it black again.
        Flows.click(ed, R.id.id_undo);
        px(v.getBitmap(), cx - 60, cy + 50, Y);
        Flows.click(ed, R.id.id_redo);
        px(v.getBitmap(), cx - 60, cy + 50, BK);
        // Save finishes the editor and stores one png record, so the grid holds the two seeded
        // records plus this one. The file keeps the page's size and the moved signature.
        Flows.click(ed, R.id.id_save);
        assertTrue(ed.isFinishing());
        List<DrawBean> png = db.searchByType("png");
        assertEquals(1, png.size());
        assertEquals(3, ((GridView) main.findViewById(R.id.id_listview)).getAdapter().getCount());
        b = BitmapFactory.decodeFile(png.get(0).getImgPath());
        assertEquals(pw, b.getWidth());
        assertEquals(ph, b.getHeight());
        px(b, cx - 60, cy + 50, BK);
        px(b, cx, cy, Y);

        // album image, the add cells start the extract flows, close reports false
        ed = openEditor(main);
        // Row 1 of the add dialog, then picker row 1 (b_album.png), makes the page blue.
        Flows.click(ed, R.id.id_add);
        Flows.pick(1);
        Flows.pick(1);
        px(page(ed).getBitmap(), cx, cy, Color.BLUE);
        // The signature grid's add cell, then dialog row 0, starts GetSignActivity; the gon grid's
        // add cell starts GetGonActivity.
        cell(ed, R.id.id_gridview_sign, 1).findViewById(R.id.id_add_layout).performClick();
        Flows.pick(0);
        assertEquals(GetSignActivity.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
        cell(ed, R.id.id_gridview_gon, 1).findViewById(R.id.id_add_layout).performClick();
        Flows.pick(0);
        assertEquals(GetGonActivity.class.getName(), shadowOf(ed).getNextStartedActivity().getComponent().getClassName());
        // mOnMarkListener is static, so it is wrapped to record each result while still passing it
        // on to the original listener.
        YYStickViewSDK.OnMarkListener orig = YYStickViewSDK.mOnMarkListener;
        List<Object> got = new ArrayList<>();
        YYStickViewSDK.mOnMarkListener = (ok, bm) -> {
            got.add(ok);
            orig.result(ok, bm);
        };
        // Close reports false exactly once and saves nothing, so three records remain.
        Flows.click(ed, R.id.id_close);
        assertEquals(Arrays.asList(false), got);
        assertTrue(ed.isFinishing());
        assertEquals(3, db.searchAll().size());
    }

    @Test
    public void givenSignatureKeepsItsSizeWhenRecreated() {
        MainActivity main = AppStartTest.launch(true).get();
        // addMark starts the editor directly with a 160x120 yellow page and a 300x90 black
        // signature.
        YYStickViewSDK.getInstance().addMark(main, Flows.solid(160, 120, Y), Flows.solid(300, 90, BK), (ok, bm) -> { });
        ActivityController<YYActivityAddSign> ed = Robolectric.buildActivity(YYActivityAddSign.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // The second pass runs on the recreated activity. There, 45 px left of centre lies inside
        // the 50 px half-width and 55 px lies outside.
        for (int i = 0; i < 2; i++) {
            Bitmap b = page(ed.get()).getBitmap();
            // placed at a third of its width: 100 wide about the centre
            px(b, b.getWidth() / 2 - 45, b.getHeight() / 2, BK);
            px(b, b.getWidth() / 2 - 55, b.getHeight() / 2, Y);
            ed.recreate();
        }
    }

    /** A picked or stored file that does not decode leaves every screen as it was. */
    @Test
    public void undecodableFilesChangeNothing() throws Exception {
        Flows.grantStorage();
        DrawBeanSqlUtil db = DrawBeanSqlUtil.getInstance();
        // Records that point at missing files, with empty second and third paths.
        db.add(new DrawBean(null, "/gone/s.png", "", "", "sign"));
        db.add(new DrawBean(null, "/gone/g.png", "", "", "gon"));
        Flows.putPicture("a_page.png", Flows.solid(160, 120, Y));
        // The file is first written as an image and then overwritten with text, so the picker
        // lists b_bad.png but it cannot decode.
        Files.write(Flows.putPicture("b_bad.png", Flows.solid(1, 1, Y)).toPath(), "no image".getBytes());
        MainActivity main = AppStartTest.launch(true).get();
        YYActivityAddSign ed = openEditor(main);
        Flows.click(ed, R.id.id_add);
        // Picking the bad file, then tapping the broken stored signature and gon, must leave the
        // prompt visible and the page yellow.
        Flows.pick(1);
        Flows.pick(1);
        cell(ed, R.id.id_gridview_sign, 0).performClick();
        cell(ed, R.id.id_gridview_gon, 0).performClick();
        Flows.idle();
        assertEquals(View.VISIBLE, ed.findViewById(R.id.bt_add_sign).getVisibility());
        Bitmap b = page(ed).getBitmap();
        px(b, b.getWidth() / 2, b.getHeight() / 2, Y);

        // Sticker editor with no background and no stickers. Adding a sticker or setting a
        // background from the bad file keeps the default 500-wide white page.
        YYStickViewSDK.getInstance().addStick(main, null, new ArrayList<>(), (ok, bm) -> { });
        YYActivityStick st = next(main, YYActivityStick.class);
        Flows.click(st, R.id.id_add);
        Flows.pick(1);
        Flows.click(st, R.id.id_bg);
        Flows.pick(1);
        b = page(st).getBitmap();
        assertEquals(500, b.getWidth());
        px(b, 250, 250, W);

        // the extract screens close; the watermark editor does not open
        assertTrue(openAndPickBad(main, 0, GetSignActivity.class).isFinishing());
        assertTrue(openAndPickBad(main, 1, GetGonActivity.class).isFinishing());
        // Tool 3 opens a picker. Choosing the bad file must not open another dialog, so the picker
        // stays the latest.
        Flows.tool(main, 3);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Flows.pick(1);
        assertSame(picker, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Activity openAndPickBad(MainActivity main, int tool, Class<? extends Activity> cls) {
        // Opens the given main-screen tool, picks row 1 (the bad file) and returns the screen it
        // started.
        Flows.tool(main, tool);
        Flows.pick(1);
        return next(main, cls);
    }

    @Test
    public void stickerEditor() throws Exception {
        Flows.grantStorage();
        Flows.putPicture("bg.png", Flows.solid(80, 40, Color.GREEN));
        MainActivity main = AppStartTest.launch(true).get();
        List<Object> got = new ArrayList<>();
        YYStickViewSDK.OnMarkListener l = (ok, bm) -> {
            got.add(ok);
            got.add(bm);
        };
        // Two 40x40 stickers. The strip must show each exact bitmap instance as its icon.
        List<Bitmap> list = Arrays.asList(Flows.solid(40, 40, Color.RED), Flows.solid(40, 40, Color.BLUE));
        YYStickViewSDK.getInstance().addStick(main, null, list, l);
        YYActivityStick st = next(main, YYActivityStick.class);
        HorizontalListView strip = st.findViewById(R.id.id_hor_listview);
        assertEquals(2, strip.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView icon = strip.getChildAt(i).findViewById(R.id.id_icon);
            assertSame(list.get(i), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
        // Tapping the second sticker puts it blue at the centre of a 500-wide page with white
        // corners.
        strip.performItemClick(strip.getChildAt(1), 1, 0);
        MyDrawViewPlus v = page(st);
        Bitmap b = v.getBitmap();
        assertEquals(500, b.getWidth());
        px(b, 250, 250, Color.BLUE);
        px(b, 0, 0, W);
        // bg.png is 80x40, so the page becomes sw wide and sw/2 high (2:1), and the sticker sits
        // at its centre (sw/2, sw/4).
        Flows.click(st, R.id.id_bg);
        Flows.pick(0);
        b = v.getBitmap();
        int sw = st.getResources().getDisplayMetrics().widthPixels;
        assertEquals(sw / 2, b.getHeight());
        px(b, 0, 0, Color.GREEN);
        px(b, sw / 2, sw / 4, Color.BLUE);
        // A long press on the background button brings back the white corner and keeps the
        // sticker.
        st.findViewById(R.id.id_bg).performLongClick();
        b = v.getBitmap();
        px(b, 0, 0, W);
        px(b, sw / 2, sw / 4, Color.BLUE);
        // Save reports true along with the composed bitmap, which holds the sticker at its centre.
        Flows.click(st, R.id.id_save);
        assertEquals(true, got.get(0));
        px((Bitmap) got.get(1), sw / 2, sw / 4, Color.BLUE);
        assertTrue(st.isFinishing());

        got.clear();
        // A background passed to addStick sizes the page from the start, so the bottom-right pixel
        // of the sw by sw/2 page is green.
        YYStickViewSDK.getInstance().addStick(main, Flows.solid(80, 40, Color.GREEN), list, l);
        st = next(main, YYActivityStick.class);
        px(page(st).getBitmap(), sw - 1, sw / 2 - 1, Color.GREEN);
        // Close reports false with a null bitmap.
        Flows.click(st, R.id.id_close);
        assertEquals(Arrays.asList(false, null), got);
        assertTrue(st.isFinishing());
    }

    @Test
    public void undoRedoClearRules() {
        // Built with no activity or layout; setPageSize gives a 200x100 page.
        MyDrawViewPlus v = new MyDrawViewPlus(RuntimeEnvironment.getApplication());
        v.setPageSize(200, 100);
        // Undo and redo with no history change nothing.
        v.undo();
        v.redo();
        // A null bitmap leaves the white page at its set size.
        v.setModelBitmap(StickEnum.Bitmap, null);
        Bitmap b = v.getBitmap();
        assertEquals(200, b.getWidth());
        assertEquals(100, b.getHeight());
        px(b, 100, 50, W);
        // A 20x20 red sticker lands at the page centre (100, 50).
        v.setModelBitmap(StickEnum.Bitmap, Flows.solid(20, 20, Color.RED));
        v.undo();
        v.undo(); // undo on empty keeps the redo
        // Redo brings the red sticker back.
        v.redo();
        px(v.getBitmap(), 100, 50, Color.RED);
        v.undo();
        v.setModelBitmap(StickEnum.Bitmap, Flows.solid(10, 10, Color.BLUE)); // clears the redo
        // The redo history is gone, so only the 10x10 blue sticker shows. It covers x 95 to 104,
        // which leaves x 92 white.
        v.redo();
        b = v.getBitmap();
        px(b, 100, 50, Color.BLUE);
        px(b, 92, 50, W);
        v.undo();
        // After undo and clear, redo restores nothing and the page stays white.
        v.clear();
        v.redo();
        px(v.getBitmap(), 100, 50, W);
        v.redo();
        v.setModelBitmap(StickEnum.Bitmap, Flows.solid(10, 10, Color.BLUE));
        // After a fresh add, clear followed by undo and redo still ends on a white page.
        v.clear();
        v.undo();
        v.redo();
        px(v.getBitmap(), 100, 50, W);
    }
}
