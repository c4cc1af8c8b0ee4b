/*
 * Each test launches the main screen as a debug build, clicks a drawer control through click, and
 * checks the intent it started, the dialog or toast it showed, or the record it saved. Intents are
 * then turned into activities with Robolectric to check the page that opens. mMain is the main
 * activity of the running test, and both click and openSecond act on it.
 */
package com.rensalia.sdgetsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.rensalia.sdgetsign.Activity.MainActivity;
import com.rensalia.sdgetsign.Activity.WebViewActivity;
import com.rensalia.sdgetsign.Activity.sdgetsignDevActivity001;
import com.rensalia.sdgetsign.AD.ADSDK;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.Util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5 (watermark) and the drawer's jobs 8-11: policy pages, feedback/update/share, exit, dev screen. */
@RunWith(AppRunner.class)
public class DrawerTest {
    /**
     * Each test sets this before calling click or openSecond, which dereference it.
     */
    private MainActivity mMain;

    /**
     * Takes the next started intent off the shadow's queue, so successive calls see successive
     * starts. It returns null when the click started nothing.
     */
    private Intent click(int id) {
        Flows.click(mMain, id);
        return shadowOf(mMain).getNextStartedActivity();
    }

    /**
     * Pre-order depth-first search that returns the first view of class c, or null. The instanceof
     * test in the loop condition makes leaves skip the loop.
     */
    private static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void watermarkSavesPngRecord() throws Exception {
        // Storage is granted before launch, so tapping the tool goes straight to the picker
        // instead of a permission request.
        Flows.grantStorage();
        Flows.putPicture("photo.png", Flows.solid(400, 300, Color.WHITE));
        mMain = AppStartTest.launch(true).get();
        // Cell 3 is the AddWater tool.
        Flows.tool(mMain, 3);
        Flows.pick(0);
        AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
        // The watermark text goes into the first EditText in the editor dialog's view tree.
        find(editor.getWindow().getDecorView(), EditText.class).setText("样本");
        editor.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the posted main-looper work so the image and its record exist before the database
        // is read.
        Flows.idle();
        List<DrawBean> list = DrawBeanSqlUtil.getInstance().searchAll();
        assertEquals(1, list.size());
        assertEquals("png", list.get(0).getType());
        // The output keeps the source's 400x300 size, and the top-left corner at (10,10) stays
        // white.
        Bitmap out = BitmapFactory.decodeFile(list.get(0).getImgPath());
        assertEquals(400, out.getWidth());
        assertEquals(300, out.getHeight());
        assertEquals(Color.WHITE, out.getPixel(10, 10));
        // Counts non-white pixels in the 200x100 block at x 200-399, y 200-299, which is 20000
        // pixels. More than 100 changed shows the text was drawn there.
        int changed = 0;
        for (int x = 200; x < 400; x++) {
            for (int y = 200; y < 300; y++) {
                changed += out.getPixel(x, y) != Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(changed > 100);
        // Once a record exists, the empty-state layout is hidden.
        assertEquals(View.GONE, mMain.findViewById(R.id.id_empty_layout).getVisibility());
    }

    @Test
    public void policyPagesOpenAndClose() {
        mMain = AppStartTest.launch(true).get();
        // Row i holds the expected title and URL path for the button at ids[i].
        String[][] pages = {{"《隐私政策》", "/private.html"}, {"《服务协议》", "/server.html"}};
        int[] ids = {R.id.id_bt_private, R.id.id_bt_server};
        for (int i = 0; i < 2; i++) {
            Intent intent = click(ids[i]);
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            ViewGroup bar = web.findViewById(R.id.id_title_bar);
            // Child 1 of the title bar holds the title. trim removes the newline that dump
            // appends.
            assertEquals(pages[i][0], AppStartTest.dump(bar.getChildAt(1)).trim());
            WebView view = web.findViewById(R.id.webView);
            assertEquals(ADSDK.HOST + pages[i][1], shadowOf(view).getLastLoadedUrl());
            // The loading dialog stays up until onPageFinished is called by hand, because the
            // shadow WebView loads nothing itself.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
            assertFalse(loading.isShowing());
            // Child 0 of the title bar is the back control, and clicking it finishes the page.
            bar.getChildAt(0).performClick();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void feedbackUpdateShareIntents() throws Exception {
        mMain = AppStartTest.launch(true).get();
        String pkg = mMain.getPackageName();
        Intent mail = click(R.id.id_bt_quetion);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String version = mMain.getPackageManager().getPackageInfo(pkg, 0).versionName;
        // The mail subject ends with the installed versionName, and the body carries the device
        // brand, the model and the Android release.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(version));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("】: " + Build.BRAND) && body.contains("】: " + Build.MODEL)
                && body.contains("Android" + Build.VERSION.RELEASE));
        Intent market = click(R.id.id_bt_update);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.rensalia.sdgetsign", market.getDataString());
        // Share wraps a plain-text ACTION_SEND in a chooser. The app-store link is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = click(R.id.id_bt_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://sj.qq.com/myapp/detail.htm?apkName=" + pkg, send.getStringExtra(Intent.EXTRA_TEXT));
        // No app takes mail or market links: a toast instead of a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.id_bt_quetion);
        // The feedback toast text comes from the pnsp string resource, while the market toast is a
        // fixed text.
        assertEquals(mMain.getString(R.string.pnsp), ShadowToast.getTextOfLatestToast());
        click(R.id.id_bt_update);
        assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Puts a WebViewActivity above the main screen, so exit has two activities to finish.
     */
    private Activity openSecond() {
        return Robolectric.buildActivity(WebViewActivity.class, click(R.id.id_bt_private)).setup().get();
    }

    @Test
    public void exitFinishesAllActivities() {
        mMain = AppStartTest.launch(true).get();
        Activity web = openSecond();
        // Exit finishes every open activity and kills the app's own process; ShadowProcess records
        // the kill instead of performing it.
        click(R.id.id_bt_exit);
        assertTrue(mMain.isFinishing() && web.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the recorded kill so the check for the menu route cannot pass on the first kill.
        ShadowProcess.clearKilledProcesses();
        // The first main activity is finishing, so a fresh one is launched for the second route.
        mMain = AppStartTest.launch(true).get();
        web = openSecond();
        click(R.id.top_setting);
        // The settings button opens a popup whose content is a ListView; item 1 is the exit entry.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("退出系统", menu.getAdapter().getItem(1));
        // Opening the menu alone finishes nothing.
        assertFalse(mMain.isFinishing());
        // Clicks position 1 with id 1 and no item view, enough for the adapter-based listener.
        menu.performItemClick(null, 1, 1);
        assertTrue(mMain.isFinishing() && web.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void devScreenOnLogoLongPress() {
        // The first-run flag reads true before any launch and false afterwards, so launching the
        // main screen clears it.
        assertTrue(DataUtil.getFisrtData(RuntimeEnvironment.getApplication()));
        mMain = AppStartTest.launch(true).get();
        assertFalse(DataUtil.getFisrtData(mMain));
        // performLongClick returns true only when a listener handled the press.
        assertTrue(mMain.findViewById(R.id.id_logo).performLongClick());
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(sdgetsignDevActivity001.class.getName(), intent.getComponent().getClassName());
        Activity dev = Robolectric.buildActivity(sdgetsignDevActivity001.class, intent).setup().get();
        // The dev screen lists the package name somewhere in its texts.
        assertTrue(AppStartTest.dump(dev.getWindow().getDecorView()).contains(mMain.getPackageName()));
    }
}
