/*
 * Finds a template inside a larger image and reports each match over EventBus. It also straightens
 * and crops the largest rectangular outline in a photo. In run, the peak raw correlation score,
 * scaled to 0–100, is compared with a threshold that setPicLike and getPicLike keep in
 * SharedPreferences (default 60). The geometry methods share one pipeline: bitmap to Mat, canny
 * edges, findMaxRect to get a rotated box, rotation about that box's centre, then a crop or
 * perspective warp. The class holds no state besides its eager singleton and log tag, so calls
 * need no particular order.
 */
package org.opencv;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

public class OpenCVSDK {
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final OpenCVSDK ourInstance = new OpenCVSDK();
    private static final String TAG = "OpenCVSDK";

    public static OpenCVSDK getInstance() {
        return ourInstance;
    }

    private OpenCVSDK() {
    }

    /**
     * @param context    用于读取模板匹配阈值
     * @param imgPath    大图，也就是要搜索的图
     * @param tempImg    小图，也就是模板
     * @param resultImg  结果图
     * @param matchMount 匹配次数
     */
    public void run( Context context, String imgPath, String tempImg, String resultImg, int matchMount ) {
        // Both images are read once and reused in every round; they are released only after the
        // loop ends.
        Mat img;
        Mat templ;
        try {
            img = Imgcodecs.imread( imgPath );// 模板匹配源图
            templ = Imgcodecs.imread( tempImg );// 模板
        } catch ( Exception e ) {
            e.printStackTrace();
            return;
        }

        // Each round draws its rectangle into img itself, so from the second round on the search
        // runs over an image that already carries the earlier green boxes.
        for ( int index = 0; index < matchMount; index++ ) {
            // 每次匹配的异常单独处理，继续下一次
            try {
                // / 创建输出结果的矩阵
                int result_cols = img.cols() - templ.cols() + 1;
                int result_rows = img.rows() - templ.rows() + 1;

                // Holds one score per template position. For example, a 640×480 image and a 100×80
                // template give 401 rows × 541 columns, each cell scoring the template with its
                // top-left corner there.
                Mat result = new Mat( result_rows, result_cols, CvType.CV_32FC1 );
                // / 进行匹配和标准化
                Imgproc.matchTemplate( img, templ, result, Imgproc.TM_CCORR_NORMED );

                // The raw TM_CCORR_NORMED scores are scanned before normalisation. After
                // NORM_MINMAX the peak is always rescaled to 1, so only the raw peak says how
                // similar the images are. It starts at 0, so scores that are all ≤ 0 leave it at
                // 0.
                double maxlikeRate = 0;
                for ( int i = 0; i < result.rows(); i++ ) {
                    for ( int j = 0; j < result.cols(); j++ ) {
                        double[] datas = result.get( i, j );
                        double rate = datas[0];
                        if ( maxlikeRate < rate ) {
                            maxlikeRate = rate;
                        }
                    }
                }
                // Truncates rather than rounds: a peak of 0.876 gives 87.
                int likeRate = ( int ) ( maxlikeRate * 100 );
                int setLikeRate = getPicLike( context );

                // / 通过函数 minMaxLoc 定位最匹配的位置
                Core.normalize( result, result, 0, 1, Core.NORM_MINMAX, -1, new Mat() );
                Core.MinMaxLocResult mmr = Core.minMaxLoc( result );

                Point matchLoc = mmr.maxLoc;

                // Bottom-right corner of the matched area: the top-left plus the template's width
                // and height.
                Point mDest = new Point( matchLoc.x + templ.cols(), matchLoc.y + templ.rows() );
                Imgproc.rectangle( img, matchLoc, mDest, new Scalar( 0, 255, 0 ) );

                // Overwrites the same output path in every round, so the file ends up holding the
                // last round's drawing.
                Imgcodecs.imwrite( resultImg, img );
                // The comparison is strict: a score of 60 against a threshold of 60 posts false.
                // Both branches post the same values and differ only in the first argument.
                if ( likeRate > setLikeRate ) {
                    EventBus.getDefault().post( new ResultBean( true, likeRate, setLikeRate, ( int ) matchLoc.x, ( int ) matchLoc.y, templ.cols(), templ.rows() ) );
                } else {
                    EventBus.getDefault().post( new ResultBean( false, likeRate, setLikeRate, ( int ) matchLoc.x, ( int ) matchLoc.y, templ.cols(), templ.rows() ) );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                // A match that fails, e.g. on an unreadable file, is reported as a miss.
                EventBus.getDefault().post( new ResultBean( false, 0, getPicLike( context ), 0, 0, templ.cols(), templ.rows() ) );
            }
        }
        img.release();
        templ.release();
    }

    /**
     * commit writes synchronously. run reads this value again in every round, so a change made
     * mid-run can take effect in the following rounds.
     */
    public void setPicLike( Context context, int setLike ) {
        SharedPreferences sp = context.getSharedPreferences( "VoiceData_1", Context.MODE_PRIVATE );
        sp.edit().putInt( "setPicLike", setLike ).commit();
    }

    /**
     * Returns 60 when nothing has been stored under this key yet.
     */
    public int getPicLike( Context context ) {
        SharedPreferences sp = context.getSharedPreferences( "VoiceData_1", Context.MODE_PRIVATE );
        return sp.getInt( "setPicLike", 60 );
    }

    /**
     * @param context    上下文
     * @param imgPath    大图，也就是要搜索的图
     * @param tempImg    小图，也是模板
     * @param resultImg  结果图
     * @param matchMount 匹配次数
     */
    public void run01( final Context context, final String imgPath, final String tempImg, final String resultImg, final int matchMount ) {
        // Runs the same matching loop as run, but it only logs and writes the image. It posts no
        // events and uses no threshold.
        Mat img;
        Mat templ;
        try {
            Log.d( TAG, "开始匹配" );
            img = Imgcodecs.imread( imgPath );// 模板匹配源图
            templ = Imgcodecs.imread( tempImg );// 模板
        } catch ( Exception e ) {
            e.printStackTrace();
            return;
        }

        for ( int index = 0; index < matchMount; index++ ) {
            // 每次匹配的异常单独处理，继续下一次
            try {
                // / 创建输出结果的矩阵
                int result_cols = img.cols() - templ.cols() + 1;
                int result_rows = img.rows() - templ.rows() + 1;

                Mat result = new Mat( result_rows, result_cols, CvType.CV_32FC1 );

                // / 进行匹配和标准化
                Imgproc.matchTemplate( img, templ, result, Imgproc.TM_CCORR_NORMED );

                // Normalising first means maxVal is the rescaled peak, so for any result that is
                // not constant the logged value is 100, not a similarity.
                Core.normalize( result, result, 0, 1, Core.NORM_MINMAX, -1, new Mat() );

                // / 通过函数 minMaxLoc 定位最匹配的位置
                Core.MinMaxLocResult r1 = Core.minMaxLoc( result );
                Point maxLoc = r1.maxLoc;
                double maxVal = r1.maxVal;
                Point mDest = new Point( maxLoc.x + templ.cols(), maxLoc.y + templ.rows() );
                Imgproc.rectangle( img, maxLoc, mDest, new Scalar( 0, 255, 0 ) );

                Log.d( TAG, "匹配成功：" + ( maxVal * 100 ) );
                Imgcodecs.imwrite( resultImg, img );
                // This releases the per-round score matrix. If a round throws, the catch below
                // only prints it, and the loop continues with no event.
                result.release();
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        img.release();
        templ.release();
    }


    /**
     * 矫正提交图片
     */
    public Bitmap correctPic( Bitmap srcBitmap ) {
        // Utils.bitmapToMat fills source as a four-channel RGBA Mat.
        Mat source = new Mat( srcBitmap.getHeight(), srcBitmap.getWidth(), CvType.CV_8UC4 );
        Utils.bitmapToMat( srcBitmap, source );
        Mat cannyMat = canny( source );
        RotatedRect mostRect = findMaxRect( cannyMat );
        Mat rotationCannyMat = rotation( cannyMat, mostRect );

        // The returned image comes from the source rotated around the detected box. rotation keeps
        // the input size, so the bitmap below has the input's dimensions.
        Mat rotationSourceMat = rotation( source, mostRect );

        Log.d( TAG, "rectangle:" + mostRect.angle );
        Log.d( TAG, "rectangle:" + mostRect.size.width );
        Log.d( TAG, "rectangle:" + mostRect.size.height );

        Bitmap returnBitmap = Bitmap.createBitmap( rotationSourceMat.cols(), rotationSourceMat.rows(), Bitmap.Config.ARGB_8888 );
        Utils.matToBitmap( rotationSourceMat, returnBitmap );

        return returnBitmap;
    }

    /**
     * 矫正提交图片并剪切
     */
    public Bitmap correctPicAndCutTarget( Bitmap srcBitmap ) {
        // Straightens the largest outline, finds it again in the rotated edge image, and crops its
        // axis-aligned bounds. Any exception returns the input bitmap unchanged. That includes no
        // contour found, or a crop reaching past the bitmap's edges, which Bitmap.createBitmap
        // rejects.
        try {
            Mat source = new Mat( srcBitmap.getHeight(), srcBitmap.getWidth(), CvType.CV_8UC4 );
            Utils.bitmapToMat( srcBitmap, source );
            Mat cannyMat = canny( source );
            RotatedRect mostRect = findMaxRect( cannyMat );
            Mat rotationCannyMat = rotation( cannyMat, mostRect );

            Mat rotationSourceMat = rotation( source, mostRect );

            Bitmap originRotatedBitmap = Bitmap.createBitmap( rotationSourceMat.cols(), rotationSourceMat.rows(), Bitmap.Config.ARGB_8888 );
            Utils.matToBitmap( rotationSourceMat, originRotatedBitmap );

            // The second detection runs on the rotated edges, so its corners are in the same
            // coordinates as originRotatedBitmap.
            RotatedRect mostRect1 = findMaxRect( rotationCannyMat );
            Point[] mostPoints = new Point[4];
            mostRect1.points( mostPoints );
            // The casts truncate. For example, corners with x values 10.4, 110.7, 109.9 and 11.2
            // and y values 18.0, 20.5, 80.3 and 79.0 give left 10, up 18, right 110 and down 80,
            // which is a 100×62 crop.
            int startLeft = ( int ) findMin( mostPoints[0].x, mostPoints[1].x, mostPoints[2].x, mostPoints[3].x );
            int startUp = ( int ) findMin( mostPoints[0].y, mostPoints[1].y, mostPoints[2].y, mostPoints[3].y );

            int endRight = ( int ) findMax( mostPoints[0].x, mostPoints[1].x, mostPoints[2].x, mostPoints[3].x );
            int endDown = ( int ) findMax( mostPoints[0].y, mostPoints[1].y, mostPoints[2].y, mostPoints[3].y );
            int widthRect = endRight - startLeft;
            int heightRect = endDown - startUp;

            Bitmap rotatedBitmap = Bitmap.createBitmap( originRotatedBitmap, startLeft, startUp, widthRect, heightRect );

            return rotatedBitmap;
        } catch ( Exception e ) {
            e.printStackTrace();
            return srcBitmap;
        }
    }

    /**
     * Starts from num[0], so calling it with no arguments throws. Every caller passes four values.
     * The loop compares num[0] with itself, which does no harm.
     */
    private double findMax( double... num ) {
        double tempMax = num[0];
        for ( int i = 0; i < num.length; i++ ) {
            if ( num[i] > tempMax ) {
                tempMax = num[i];
            }
        }
        return tempMax;
    }

    /**
     * The minimum counterpart of findMax, with the same need for at least one value.
     */
    private double findMin( double... num ) {
        double tempMin = num[0];
        for ( int i = 0; i < num.length; i++ ) {
            if ( num[i] < tempMin ) {
                tempMin = num[i];
            }
        }
        return tempMin;
    }


    /**
     * 矫正拍摄
     */
    public Bitmap correctPicAndCutTarget01( String srcPhotoPath ) {
        // decodeFile returns null for a missing or undecodable file. Nothing here catches that, so
        // the next line throws NullPointerException.
        Bitmap srcBitmap = BitmapFactory.decodeFile( srcPhotoPath );
        Mat source = new Mat( srcBitmap.getHeight(), srcBitmap.getWidth(), CvType.CV_8UC4 );
        Utils.bitmapToMat( srcBitmap, source );
        Mat cannyMat = canny( source );
        RotatedRect mostRect = findMaxRect( cannyMat );

        Mat rotationCannyMat = rotation( cannyMat, mostRect );
        Mat rotationSourceMat = rotation( source, mostRect );
        Log.d( TAG, "rectangle:" + mostRect.angle );
        Log.d( TAG, "rectangle:" + mostRect.size.width );
        Log.d( TAG, "rectangle:" + mostRect.size.height );
        // cutRect finds the box again in the rotated edges and crops that region from the rotated
        // source, since both share the same geometry.
        Mat cutMat = cutRect( rotationCannyMat, rotationSourceMat );

        Bitmap returnBitmap = Bitmap.createBitmap( cutMat.cols(), cutMat.rows(), Bitmap.Config.ARGB_8888 );
        Utils.matToBitmap( cutMat, returnBitmap );

        return returnBitmap;
    }

    /**
     * Compresses to JPEG at quality 50 in memory. It then writes the image to <external
     * storage>/<fileName>/<picName>.jpg and returns the absolute path, or "" if any step throws.
     */
    public static String saveBitmpToFile( Bitmap bitmap, String fileName, String picName ) {
        try {
            ByteArrayOutputStream baops = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.JPEG, 50, baops );
            ByteArrayInputStream inputs = new ByteArrayInputStream( baops.toByteArray() );

            // The bytes pass through a 10-byte buffer into a second in-memory stream before being
            // written. The file content equals the compressed JPEG.
            byte[] buffers = new byte[10];
            int byteCount = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            File out = new File( Environment.getExternalStorageDirectory() + "/" + fileName );
            if ( !out.exists() ) {
                // mkdir creates only the last directory. If fileName names nested folders whose
                // parents are missing, nothing is created, opening the stream then fails, and the
                // method returns "".
                out.mkdir();
            }
            File file = new File( Environment.getExternalStorageDirectory() + "/" + fileName, picName + ".jpg" );
            String absoultPath = file.getAbsolutePath();

            // try-with-resources closes the file stream even when the write throws.
            try ( FileOutputStream put = new FileOutputStream( file ) ) {// 文件输出流，将刚才的byteArrayOutputStream 输出到文件
                while ( ( byteCount = inputs.read( buffers ) ) != -1 ) {
                    baos.write( buffers, 0, byteCount );
                }
                put.write( baos.toByteArray() );
                put.flush();
            }

            baos.close();
            inputs.close();
            return absoultPath;
        } catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    public static Bitmap canny00( Bitmap bitmap ) {
        Mat gray = new Mat();
        Mat edges = new Mat();
        Mat src = new Mat( bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4 );
        Utils.bitmapToMat( bitmap, src );
        // The thresholds here (10 and 100) are lower than the ones in canny, so this variant keeps
        // fainter edges. The one-channel edge map is turned back into an ARGB bitmap with white
        // edges on black.
        Imgproc.cvtColor( src, gray, Imgproc.COLOR_BGR2GRAY );
        Imgproc.Canny( gray, edges, 10, 100 );

        Bitmap returnBitmap = Bitmap.createBitmap( edges.cols(), edges.rows(), Bitmap.Config.ARGB_8888 );
        Utils.matToBitmap( edges, returnBitmap );
        return returnBitmap;
    }

    /**
     * 提取图片边缘
     */
    public static Mat canny( Mat mat ) {
        // The clone serves only as the output Mat, which Canny fills with the edge map. Gradients
        // above 200 start edges, and those from 60 to 200 are kept only when connected to one.
        Mat mat2 = mat.clone();
        Imgproc.Canny( mat, mat2, 60, 200 );
        return mat2;
    }

    /**
     * 提取当前传进来图片边缘中的，面积最大的选框矩形
     */
    public static RotatedRect findMaxRect( Mat mat ) {
        // RETR_EXTERNAL keeps only outermost contours. CHAIN_APPROX_NONE keeps every boundary
        // pixel, which minAreaRect later fits.
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
//        拿到图片所有的外轮廓
        Imgproc.findContours( mat, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE, new Point( 0, 0 ) );

//        获取外接矩形面积最大的轮廓
        double maxArea = 0;
        // When no contour is found, contours.get(0) throws IndexOutOfBoundsException, and callers
        // see that exception.
        int maxAreaIndex = 0;
        Rect r = Imgproc.boundingRect( contours.get( 0 ) );
        maxArea = r.area();

        // Ranks contours by the area of their upright bounding box, not the contour's own area.
        // For example, boxes of 100×50 (5000) and 80×80 (6400) pick the second. Because the test
        // is strict, a tie keeps the earlier contour.
        for ( int index = 0; index < contours.size(); index++ ) {
            Rect temp = Imgproc.boundingRect( contours.get( index ) );
            double newTemp = temp.area();
            if ( newTemp > maxArea ) {
                maxArea = newTemp;
                maxAreaIndex = index;
            }
        }
        // 该轮廓可能是倾斜的，计算它的最小外接矩形
        MatOfPoint m = contours.get( maxAreaIndex );
        // minAreaRect takes float points, so the integer contour is copied into a MatOfPoint2f.
        MatOfPoint2f m2 = new MatOfPoint2f( m.toArray() );

        RotatedRect mRotatedRect = Imgproc.minAreaRect( m2 );
        return mRotatedRect;
    }

    /**
     * 根据已知的矩形，旋转format角度，然后返回图片
     *
     * @param format    原图
     * @param mRotation RotatedRect
     * @return 旋转后的图
     */
    public static Mat rotation( Mat format, RotatedRect mRotation ) {
        Point points[] = new Point[4];
        mRotation.points( points );

        // The box's angle is offset by 90°, and getRotationMatrix2D treats a positive angle as
        // counter-clockwise. A box angle of -20 therefore turns the image 70°.
        double angle = mRotation.angle + 90;
        Point center = mRotation.center;

        // The input is copied first so the caller's Mat is left unchanged. The warp then runs in
        // place on the copy.
        Mat resultMat = new Mat( format.size(), format.type() );
        format.copyTo( resultMat );
        // The 0.8 scale shrinks the content to 80% around the box's centre. The output keeps the
        // input size, and uncovered areas are filled black.
        Mat rotation = Imgproc.getRotationMatrix2D( center, angle, 0.8 );
        Imgproc.warpAffine( resultMat, resultMat, rotation, resultMat.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar( 0, 0, 0 ) );

        return resultMat;
    }

    /**
     * 剪切面积最大的矩形
     */
    public static Mat cutRect( Mat mat, Mat format ) {
        RotatedRect mat2rectRotated = findMaxRect( mat );
        Point[] points = new Point[4];
        mat2rectRotated.points( points );

        // Points 0 and 2 are opposite corners in whatever order RotatedRect.points returns, so the
        // crop spans them: left and top from the smaller values, width and height from the x and y
        // differences. Math.abs keeps the values non-negative.
        int startLeft = ( int ) Math.abs( Math.min( points[0].x, points[2].x ) );
        // Whichever of points 0 and 2 has the smaller y gives the top edge. For example, (30,200)
        // and (230,50) give left 30, top 50, width 200 and height 150.
        Point rightStart;
        if ( points[0].y < points[2].y ) {
            rightStart = points[0];
        } else {
            rightStart = points[2];
        }
        int startUp = ( int ) Math.abs( rightStart.y );
        int widthRect = ( int ) Math.abs( points[2].x - points[0].x );
        int heightRect = ( int ) Math.abs( points[2].y - points[0].y );
        // These values go to standard output, not to the Android log used elsewhere in the class.
        System.out.println( "findMaxRectstartLeft = " + startLeft );
        System.out.println( "findMaxRectstartUp = " + startUp );
        System.out.println( "findMaxRectwidth = " + widthRect );
        System.out.println( "findMaxRectheight = " + heightRect );
        for ( Point point : points ) {
            System.out.println( "findMaxRect:" + point.x + " , " + point.y );
        }

        // This constructor makes a view sharing format's pixels, and copyTo turns it into an
        // independent Mat. A rectangle that falls outside format makes the constructor throw.
        Mat newResultMat = new Mat( format, new Rect( startLeft, startUp, widthRect, heightRect ) );
        Mat sourceCutMat = new Mat();
        newResultMat.copyTo( sourceCutMat );
        return sourceCutMat;
    }

    /**
     * 将原图中面积最大的矩形透视变换到它的外接矩形
     */
    public Bitmap findMaxRect( Bitmap bitmap ) {
        // This overload maps the four corners of the largest box onto the corners of that box's
        // upright bounding rectangle, then warps the whole source with that mapping.
        Mat source = new Mat( bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4 );
        Utils.bitmapToMat( bitmap, source );
        Mat cannyMat = canny( source );
        RotatedRect mostRect = findMaxRect( cannyMat );
        Point[] srcPoints = new Point[4];
        mostRect.points( srcPoints );

        // CV_32F is the float point layout that getPerspectiveTransform expects. For a sheet at
        // 0° or turned clockwise the points run bottom-right, bottom-left, top-left, top-right, so
        // they are listed from 2 to match rectUp's top-left, top-right, bottom-right, bottom-left.
        Mat imageCoordinates1 = Converters.vector_Point_to_Mat( Arrays.asList( srcPoints[2],
                srcPoints[3], srcPoints[0], srcPoints[1] ), CvType.CV_32F );

        Rect rectUp = mostRect.boundingRect();
        // The bounding rectangle of a box that crosses the image edge can start at a negative x or
        // y, and these lines flip the sign. For example, (-5, 12, 200, 100) becomes (5, 12, 200,
        // 100) with the size unchanged.
        rectUp.x = Math.abs( rectUp.x );
        rectUp.y = Math.abs( rectUp.y );
        // The destination corners run top-left, top-right, bottom-right, bottom-left. The source
        // list above has to follow the same order.
        Point dstPoints[] = new Point[4];
        dstPoints[0] = new Point( rectUp.x, rectUp.y );
        dstPoints[1] = new Point( rectUp.x + rectUp.width, rectUp.y );
        dstPoints[2] = new Point( rectUp.x + rectUp.width, rectUp.y + rectUp.height );
        dstPoints[3] = new Point( rectUp.x, rectUp.y + rectUp.height );

        Mat imageCoordinates2 = Converters.vector_Point_to_Mat( Arrays.asList( dstPoints[0],
                dstPoints[1], dstPoints[2], dstPoints[3] ), CvType.CV_32F );
        // Builds the 3×3 perspective matrix that sends each of the four source corners to the
        // destination corner at the same index.
        Mat transform = Imgproc.getPerspectiveTransform( imageCoordinates1, imageCoordinates2 );

        Mat perspectiveMat = new Mat();
        // Linear interpolation with WARP_FILL_OUTLIERS. The output keeps the source size, unlike
        // in warp.
        Imgproc.warpPerspective( source, perspectiveMat, transform, source.size(), Imgproc.INTER_LINEAR | Imgproc.WARP_FILL_OUTLIERS, Core.BORDER_REPLICATE, new Scalar( 0 ) );

        // The bitmap has the input's dimensions, because warpPerspective was given source.size().
        Bitmap returnBitmap = Bitmap.createBitmap( perspectiveMat.cols(), perspectiveMat.rows(), Bitmap.Config.ARGB_8888 );
        Utils.matToBitmap( perspectiveMat, returnBitmap );
        return returnBitmap;

    }

    /**
     * 矫正后透视截取面积最大的矩形
     */
    public Bitmap warp( Bitmap bitmap ) {
        // Follows the same rotate, re-detect and bounds steps as correctPicAndCutTarget, then
        // warps the bounded area out. Nothing here catches exceptions, so no contour, or a zero
        // width or height, ends in an exception.
        Mat source = new Mat( bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4 );
        Utils.bitmapToMat( bitmap, source );
        Mat cannyMat = canny( source );

        RotatedRect mostRect = findMaxRect( cannyMat );
        Mat rotationCannyMat = rotation( cannyMat, mostRect );

        Mat rotationSourceMat = rotation( source, mostRect );
        RotatedRect mostRect1 = findMaxRect( rotationCannyMat );
        Point[] mostPoints = new Point[4];
        mostRect1.points( mostPoints );
        int startLeft = ( int ) findMin( mostPoints[0].x, mostPoints[1].x, mostPoints[2].x, mostPoints[3].x );
        int startUp = ( int ) findMin( mostPoints[0].y, mostPoints[1].y, mostPoints[2].y, mostPoints[3].y );

        int endRight = ( int ) findMax( mostPoints[0].x, mostPoints[1].x, mostPoints[2].x, mostPoints[3].x );
        int endDown = ( int ) findMax( mostPoints[0].y, mostPoints[1].y, mostPoints[2].y, mostPoints[3].y );
        int widthRect = endRight - startLeft;
        int heightRect = endDown - startUp;

        MatOfPoint2f src = new MatOfPoint2f();

        // The corners run top-left, bottom-left, bottom-right, top-right, forming an upright
        // rectangle in the rotated image.
        Point p1 = new Point( startLeft, startUp );
        Point p2 = new Point( startLeft, startUp + heightRect );
        Point p3 = new Point( startLeft + widthRect, startUp + heightRect );
        Point p4 = new Point( startLeft + widthRect, startUp );


        // The double-brace initialiser builds an anonymous ArrayList subclass. The four points are
        // captured because they are effectively final.
        src.fromList( new ArrayList<Point>() {{
            add( p1 );
            add( p2 );
            add( p3 );
            add( p4 );
        }} );

        // The same order as src, shifted to the origin. The transform is therefore a pure
        // translation by (-startLeft, -startUp), and the warp amounts to a crop.
        Point p11 = new Point( 0, 0 );
        Point p22 = new Point( 0, heightRect );
        Point p33 = new Point( widthRect, heightRect );
        Point p44 = new Point( widthRect, 0 );

        MatOfPoint2f dst = new MatOfPoint2f();
        dst.fromList( new ArrayList<Point>() {{
            add( p11 );
            add( p22 );
            add( p33 );
            add( p44 );
        }} );

        // The corners came from the rotated edge image, so the warp reads the rotated source.
        Mat transform = Imgproc.getPerspectiveTransform( src, dst );
        // The result overwrites rotationSourceMat at a size of widthRect × heightRect. With no
        // interpolation bit in the flags, INTER_NEAREST (0) is used.
        Imgproc.warpPerspective( rotationSourceMat, rotationSourceMat, transform, new Size( widthRect, heightRect ),
                Imgproc.WARP_FILL_OUTLIERS );

        // RGB_565 has no alpha channel, so matToBitmap drops the alpha from the RGBA pixels. A
        // zero width or height makes createBitmap throw.
        Bitmap targetBitmap = Bitmap.createBitmap( widthRect, heightRect, Bitmap.Config.RGB_565 );
        Utils.matToBitmap( rotationSourceMat, targetBitmap );
        return targetBitmap;
    }
}
