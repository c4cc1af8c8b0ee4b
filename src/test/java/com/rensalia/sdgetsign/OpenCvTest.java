/*
 * Runs OpenCVUtils and OpenCVSDK on bitmaps drawn in code and checks the outputs with small pixel
 * probes. texture gives reproducible random pictures for template search, and photo gives a tilted
 * light sheet on dark ground for correction. kept, light, fill and mark reduce results to short
 * strings or numbers. When the test registers itself on EventBus, onResult collects every
 * ResultBean that run posts.
 */
package com.rensalia.sdgetsign;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.OpenCVSDK;
import org.opencv.ResultBean;
import org.opencv.SDK.ColorEnum;
import org.opencv.SDK.OpenCVUtils;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.FastResultBean;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Jobs 13-16: OpenCVUtils / OpenCVSDK calls on images drawn for them, natives loaded by MyApp. */
@RunWith(AppRunner.class)
public class OpenCvTest {
    /**
     * Posted beans are kept in arrival order, which runMatchesFilesAndPostsResult indexes into.
     */
    private final List<ResultBean> mPosted = new ArrayList<>();

    /**
     * EventBus's default POSTING mode delivers on the posting thread, so beans are in the list as
     * soon as run returns.
     */
    @Subscribe
    public void onResult(ResultBean bean) {
        mPosted.add(bean);
    }

    /**
     * A fixed seed redraws an identical picture, which is why texture(240, 200, 7) can be built
     * again for a fresh copy. A 240x200 call draws 240*200/300 = 160 opaque circles with radii 3
     * to 17.
     */
    private static Bitmap texture(int w, int h, int seed) {
        Bitmap b = Flows.solid(w, h, Color.WHITE);
        Random r = new Random(seed);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        for (int i = 0; i < w * h / 300; i++) {
            p.setColor(0xff000000 | r.nextInt(0xffffff));
            c.drawCircle(r.nextInt(w), r.nextInt(h), 3 + r.nextInt(15), p);
        }
        return b;
    }

    /** A light rectangle turned by deg on a dark ground, as a photo of a sheet, a dark mark at its top-left. */
    private static Bitmap photo(float deg, int w, int h) {
        // The canvas turns about the centre (150,120), so the sheet and its mark rotate together.
        // With w 160 and h 100 the sheet spans 70-230 by 70-170, and the 14x14 mark spans 78-92 on
        // both axes.
        Bitmap b = Flows.solid(300, 240, Color.rgb(40, 40, 40));
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.rgb(230, 230, 230));
        c.rotate(deg, 150, 120);
        // w / 2 and h / 2 use integer division, so odd sizes lose half a pixel.
        c.drawRect(150 - w / 2, 120 - h / 2, 150 + w / 2, 120 + h / 2, p);
        p.setColor(Color.rgb(40, 40, 40));
        c.drawRect(158 - w / 2, 128 - h / 2, 172 - w / 2, 142 - h / 2, p);
        return b;
    }

    /**
     * Writes to the app's cache dir and returns that path for the file-based calls.
     */
    private static String png(Bitmap b, String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** Per square: k = kept as drawn, 0 = blanked, ? = other; then the same for the ground. */
    private static String kept(Bitmap out, Bitmap in) {
        // x 20, 50, 80, 110 and 140 at y 20 are the centres of the five squares. (155, 35) is
        // white ground below the last square.
        StringBuilder sb = new StringBuilder();
        for (int x : new int[]{20, 50, 80, 110, 140, 155}) {
            int y = x == 155 ? 35 : 20;
            // '0' needs the output pixel to be fully zero, that is transparent black, not merely
            // changed.
            sb.append(out.getPixel(x, y) == in.getPixel(x, y) ? 'k' : out.getPixel(x, y) == 0 ? '0' : '?');
        }
        return sb.toString();
    }

    /** Count, left, top, right and bottom of the light pixels. */
    private static int[] light(Bitmap b) {
        // The sentinels 9999 and -1 stay as they are when no pixel is light.
        int n = 0, l = 9999, t = 9999, r = -1, d = -1;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // Light means a red channel above 128. The test images are grey or white there, so
                // one channel is enough.
                if (Color.red(b.getPixel(x, y)) > 128) {
                    n++;
                    l = Math.min(l, x);
                    t = Math.min(t, y);
                    r = Math.max(r, x);
                    d = Math.max(d, y);
                }
            }
        }
        return new int[]{n, l, t, r, d};
    }

    /** Light pixels over the area of their bounding box: 1 for an upright rectangle. */
    private static double fill(Bitmap b) {
        int[] s = light(b);
        // An upright filled rectangle gives 1. A tilted sheet leaves dark corners inside its box
        // and falls below 1.
        return s[0] / (double) ((s[3] - s[1] + 1) * (s[4] - s[2] + 1));
    }

    /** The quarter of the light box that holds the dark mark: TL, TR, BL or BR. */
    private static String mark(Bitmap b) {
        int[] s = light(b);
        // The centroid of the dark pixels inside the light box is compared with the box's midpoint
        // on each axis. For the mark at the sheet's top-left, both sums average below the
        // midpoint, giving "TL".
        long n = 0, sx = 0, sy = 0;
        for (int y = s[2]; y <= s[4]; y++) {
            for (int x = s[1]; x <= s[3]; x++) {
                if (Color.red(b.getPixel(x, y)) < 128) {
                    n++;
                    sx += x;
                    sy += y;
                }
            }
        }
        return (sy / n < (s[2] + s[4]) / 2 ? "T" : "B") + (sx / n < (s[1] + s[3]) / 2 ? "L" : "R");
    }

    private static String place(FastResultBean b) {
        // Formats a match as "x,y wxh", such as "36,52 40x40".
        return b.getX() + "," + b.getY() + " " + b.getWidth() + "x" + b.getHeight();
    }

    private static void assertGreenBox(String path, int x, int y, int size) {
        // Mat.get takes row then column. The probes are the left edge's middle, the right edge's
        // middle and a point on the top edge, and each must be pure green in the read-back image.
        Mat m = Imgcodecs.imread(path);
        for (double[] px : new double[][]{m.get(y + size / 2, x), m.get(y + size / 2, x + size), m.get(y, x + 9)}) {
            assertEquals("0.0,255.0,0.0", px[0] + "," + px[1] + "," + px[2]);
        }
    }

    @Test
    public void colourCallsKeepOrBlankTheirColour() {
        // white ground, 20px squares at x 10,40,70,100,130: blue, dark blue (V 110), red hue ~2, red hue ~175, black
        Bitmap img = Flows.solid(160, 40, Color.WHITE);
        // Dark blue has value 110 of 255. The two reds sit at hue 4 and hue 350, on either side of
        // the hue wrap.
        int[] colours = {Color.BLUE, Color.rgb(0, 0, 110), Color.HSVToColor(new float[]{4, 1, 1}),
                Color.HSVToColor(new float[]{350, 1, 1}), Color.rgb(20, 20, 20)};
        Paint p = new Paint();
        for (int i = 0; i < colours.length; i++) {
            p.setColor(colours[i]);
            // Square i covers x 10+30i to 30+30i and y 10 to 30, each drawn on the same bitmap
            // through a new Canvas.
            new Canvas(img).drawRect(10 + 30 * i, 10, 30 + 30 * i, 30, p);
        }
        // The default blue range keeps both blues. With the extra arguments 255 and 150, the
        // bright blue square is blanked and only the dark one stays.
        assertEquals("kk0000", kept(OpenCVUtils.getColorImgage(img, ColorEnum.BLUE), img));
        assertEquals("0k0000", kept(OpenCVUtils.getColorImgage(img, ColorEnum.BLUE, 255, 150), img));
        // RED keeps both sides of the hue wrap. The black call keeps only the (20,20,20) square.
        assertEquals("00kk00", kept(OpenCVUtils.getColorImgage(img, ColorEnum.RED), img));
        assertEquals("0000k0", kept(OpenCVUtils.getColorImgageOfBlack(img), img));

        // Removal blanks the blue squares and keeps everything else. The ground pixel at x 8, two
        // pixels left of the first square, is blanked too, so the cleared area spreads past the
        // colour's edge.
        Bitmap noBlue = OpenCVUtils.removeColor(img, ColorEnum.BLUE, 7);
        assertEquals("00kkkk", kept(noBlue, img));
        assertEquals(0, noBlue.getPixel(8, 20));
        Bitmap noRed = OpenCVUtils.removeColorRed(img, 7);
        // Both red squares go. The blanking again reaches x 68, two pixels outside the square that
        // starts at 70.
        assertEquals("kk00kk", kept(noRed, img));
        assertEquals(0, noRed.getPixel(68, 20));
        // removeColor00 takes the enum's bounds as they are: RED there is only the 156-180 band
        Bitmap no00 = OpenCVUtils.removeColor00(img, ColorEnum.RED, 7);
        // Only the hue-350 square at x 100-120 is blanked, and the spread reaches x 98.
        assertEquals("kkk0kk", kept(no00, img));
        assertEquals(0, no00.getPixel(98, 20));
    }

    @Test
    public void searchFindsTemplatesWhereTheyStand() {
        Bitmap src = texture(240, 200, 7);
        // The crop starts at an even x and y, so the coarser level described below still lands
        // exactly on 36,52.
        FastResultBean one = OpenCVUtils.findOneTarget(src, Bitmap.createBitmap(src, 36, 52, 40, 40));
        assertEquals("36,52 40x40", place(one));
        assertTrue(one.getScore() >= 95);
        // A null source yields null rather than an exception.
        assertNull(OpenCVUtils.findOneTarget(null, texture(40, 40, 1)));

        Bitmap tpl = texture(40, 40, 3);
        Bitmap pic = texture(240, 200, 5);
        // The same 40x40 template is pasted twice into an unrelated texture.
        new Canvas(pic).drawBitmap(tpl, 20, 30, null);
        new Canvas(pic).drawBitmap(tpl, 150, 120, null);
        List<FastResultBean> heard = new ArrayList<>();
        List<FastResultBean> all = OpenCVUtils.findAllTarget(pic, tpl, 80, (flag, bean) -> heard.add(bean));
        // Equal lists here mean the same bean objects in the same order, since no equals is
        // declared: each match is reported through the callback and also returned, top-left one
        // first.
        assertEquals(heard, all);
        assertEquals(2, all.size());
        assertEquals("20,30 40x40", place(all.get(0)));
        assertEquals("150,120 40x40", place(all.get(1)));
    }

    @Test
    public void pyramidAndThresholdRules() {
        assertEquals(2, OpenCVUtils.min(4, 2, 9));
        Mat img = new Mat();
        Utils.bitmapToMat(texture(100, 80, 2), img);
        // submat takes rows 30-40 and columns 50-70, a 10-row, 20-column patch at x 50, y 30.
        Mat tpl = img.submat(30, 40, 50, 70);
        Mat res = OpenCVUtils.matchTemplate(img, tpl, Imgproc.TM_CCOEFF_NORMED);
        // The result holds one score per template position: 100-20+1 = 81 columns and 80-10+1 = 71
        // rows.
        assertEquals("81x71", res.cols() + "x" + res.rows());
        Pair<Point, Double> best = OpenCVUtils.getBestMatched(res, Imgproc.TM_CCOEFF_NORMED, 0.1f);
        assertEquals(new Point(50, 30), best.first);
        assertEquals(1, best.second, 0.01);
        // SQDIFF: the smallest difference wins and is given negated
        Mat lighter = new Mat();
        // Adds 30 to the three colour channels and leaves alpha alone, so the template no longer
        // equals the source exactly.
        Core.add(tpl, new Scalar(30, 30, 30, 0), lighter);
        best = OpenCVUtils.getBestMatched(OpenCVUtils.matchTemplate(img, lighter, Imgproc.TM_SQDIFF_NORMED),
                Imgproc.TM_SQDIFF_NORMED, 0.1f);
        assertEquals(new Point(50, 30), best.first);
        // Under TM_SQDIFF_NORMED the best place is still found, and its score comes back negative.
        assertTrue(best.second < 0);

        // sides under 32px keep level 0 (exact place); 40px match one level down (even places)
        Bitmap src = texture(240, 200, 7);
        assertEquals("37,53 20x20", place(OpenCVUtils.findOneTarget(src, Bitmap.createBitmap(src, 37, 53, 20, 20))));
        // Same seed, same pixels: a fresh source for the next search.
        src = texture(240, 200, 7);
        FastResultBean coarse = OpenCVUtils.findOneTarget(src, Bitmap.createBitmap(src, 37, 53, 40, 40));
        // At the coarse level only even positions are found. 37 and 53 come back one pixel off,
        // for example as 36 or 38 and 52 or 54.
        assertTrue(coarse.getX() % 2 == 0 && Math.abs(coarse.getX() - 37) == 1 && Math.abs(coarse.getY() - 53) == 1);

        // vertical vs horizontal stripes score 0, under findOneTarget's 0.2
        Bitmap vertical = Flows.solid(64, 64, Color.WHITE);
        Bitmap horizontal = Flows.solid(20, 20, Color.WHITE);
        Paint black = new Paint();
        // Default Paint is black. Bars are 2 px wide every 4 px, and rectangles past the 20x20
        // bitmap's edge are clipped.
        for (int i = 0; i < 64; i += 4) {
            new Canvas(vertical).drawRect(i, 0, i + 2, 64, black);
            new Canvas(horizontal).drawRect(0, i, 20, i + 2, black);
        }
        assertNull(OpenCVUtils.findOneTarget(vertical.copy(Bitmap.Config.ARGB_8888, false),
                horizontal.copy(Bitmap.Config.ARGB_8888, false)));
        // findAllTarget reports no place under the threshold
        List<FastResultBean> heard = new ArrayList<>();
        // At threshold 50 nothing is returned and the callback never fires.
        assertEquals(0, OpenCVUtils.findAllTarget(vertical, horizontal, 50, (flag, bean) -> heard.add(bean)).size());
        assertEquals(0, heard.size());
    }

    @Test
    public void runMatchesFilesAndPostsResult() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        OpenCVSDK sdk = OpenCVSDK.getInstance();
        Bitmap src = texture(240, 200, 7);
        String img = png(src, "img.png");
        String tpl = png(Bitmap.createBitmap(src, 37, 53, 40, 40), "tpl.png");
        String out = new File(ctx.getCacheDir(), "out.png").getPath();
        EventBus.getDefault().register(this);
        // In these calls the last argument matches how many beans get posted: this call adds 2,
        // and the later call with 1 adds one more.
        sdk.run(ctx, img, tpl, out, 2);
        assertEquals(2, mPosted.size());
        ResultBean r = mPosted.get(0);
        assertTrue(r.isMatched());
        // The match box equals the crop, and 60 is the stored threshold before any setPicLike.
        assertEquals("37,53 40x40 60", r.getX() + "," + r.getY() + " " + r.getWidth() + "x" + r.getHeight() + " " + r.getSetLikeRate());
        assertTrue(r.getLikeRate() >= 99);
        assertGreenBox(out, 37, 53, 40);

        // the stored threshold rules: a score equal to it is no match
        sdk.setPicLike(ctx, r.getLikeRate());
        assertEquals(r.getLikeRate(), sdk.getPicLike(ctx));
        sdk.run(ctx, img, tpl, out, 1);
        // The same pair now scores exactly the threshold and is reported as no match, carrying the
        // new threshold.
        assertFalse(mPosted.get(2).isMatched());
        assertEquals(r.getLikeRate(), mPosted.get(2).getSetLikeRate());
        EventBus.getDefault().unregister(this);

        // The output is deleted first, so the green box proves run01 wrote the file anew.
        assertTrue(new File(out).delete());
        sdk.run01(ctx, img, tpl, out, 1);
        assertGreenBox(out, 37, 53, 40);
        // The count stays at 3 because the subscriber was unregistered before run01.
        assertEquals(3, mPosted.size());
    }

    @Test
    public void correctionStraightensAndCutsTheSheet() throws Exception {
        OpenCVSDK sdk = OpenCVSDK.getInstance();
        Bitmap photo = photo(15, 160, 100);
        // At 15 degrees the sheet's bounding box takes in dark corners, so fill stays under 0.7.
        assertTrue(fill(photo) < 0.7);
        // correctPic keeps the full 300x240 canvas and turns the sheet upright.
        Bitmap straight = sdk.correctPic(photo);
        assertEquals("300x240", straight.getWidth() + "x" + straight.getHeight());
        assertTrue(fill(straight) > 0.95);
        Bitmap perspective = sdk.findMaxRect(photo);
        assertEquals("300x240", perspective.getWidth() + "x" + perspective.getHeight());
        assertTrue(fill(perspective) > 0.95);
        // The mark stays at the top-left, so the result is not flipped or turned a further
        // quarter.
        assertEquals("TL", mark(perspective));

        // cut out upright at 0.8 scale: about 128x80, all light
        Bitmap cut = sdk.correctPicAndCutTarget(photo);
        // Sizes may differ by up to 3 px. The light pixel at (3,3) shows no dark ground at the
        // corner.
        assertTrue(Math.abs(cut.getWidth() - 128) <= 3 && Math.abs(cut.getHeight() - 80) <= 3);
        assertTrue(fill(cut) > 0.95 && Color.red(cut.getPixel(3, 3)) > 128);
        // The path-based variant agrees with the bitmap one to within 2 px per side.
        Bitmap cut01 = sdk.correctPicAndCutTarget01(png(photo, "photo.png"));
        assertTrue(Math.abs(cut01.getWidth() - cut.getWidth()) <= 2 && Math.abs(cut01.getHeight() - cut.getHeight()) <= 2);
        assertTrue(Color.red(cut01.getPixel(3, 3)) > 128);
        Bitmap warp = sdk.warp(photo);
        // warp matches the cut's size but returns RGB_565.
        assertEquals(cut.getWidth() + "x" + cut.getHeight() + " RGB_565", warp.getWidth() + "x" + warp.getHeight() + " " + warp.getConfig());
        // Points 2 to 3 px in from each corner, plus the centre, must all be light.
        int w = warp.getWidth() - 3, h = warp.getHeight() - 3;
        for (int[] xy : new int[][]{{2, 2}, {w, 2}, {2, h}, {w, h}, {w / 2, h / 2}}) {
            assertTrue(Color.red(warp.getPixel(xy[0], xy[1])) > 128);
        }
        assertEquals("TL", mark(warp));

        Bitmap edges = OpenCVSDK.canny00(photo);
        int[] px = new int[300 * 240];
        // getPixels with stride 300 reads the whole edge image, which must be 300x240.
        edges.getPixels(px, 0, 300, 0, 0, 300, 240);
        int lit = 0;
        for (int v : px) {
            lit += v == Color.WHITE ? 1 : 0;
        }
        // A 160x100 outline is 520 px around, and the mark adds about 56. The bounds leave room
        // for line thickness, while the flat middle of the sheet stays black.
        assertTrue(lit > 300 && lit < 2000 && edges.getPixel(150, 120) == Color.BLACK);

        // a band across the photo: its outline is one straight edge, a crop of no height does not fit
        Bitmap strip = photo(0, 400, 40);
        // assertSame means the input object itself comes back untouched. The 400-px band runs past
        // the 300-px canvas, so its outline never closes.
        assertSame(strip, sdk.correctPicAndCutTarget(strip));

        String path = OpenCVSDK.saveBitmpToFile(cut, "ocv", "cut");
        // The second and third arguments become the folder and file name, and ".jpg" is appended.
        assertTrue(path.endsWith("/ocv/cut.jpg"));
        BitmapFactory.Options o = new BitmapFactory.Options();
        BitmapFactory.decodeFile(path, o);
        // Decoding reads the header back as JPEG with the cut's width.
        assertEquals("image/jpeg " + cut.getWidth(), o.outMimeType + " " + o.outWidth);
        // For the folder name "no/such" the call returns an empty string instead of a path.
        assertEquals("", OpenCVSDK.saveBitmpToFile(cut, "no/such", "cut"));
    }
}
