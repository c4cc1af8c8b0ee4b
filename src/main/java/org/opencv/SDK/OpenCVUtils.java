/*
 * Locates a template image inside a larger bitmap with OpenCV template matching, and builds
 * colour-filtered bitmaps by HSV thresholding. The find methods convert both bitmaps to Mats and
 * run a coarse-to-fine search over a resized image pyramid: selectPyramidLevel picks the level,
 * getPyramidDownAtLevel shrinks the images and pyrUp scales points back. They then release the
 * Mats and recycle both input bitmaps. The single-target path keeps the best TM_CCOEFF_NORMED
 * score if it reaches 0.2. The multi-target path whitens each hit in the searched image, matches
 * again, and reports each hit above a percent threshold through OnFindingListener.
 */
package org.opencv.SDK;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.FastResultBean;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Stateless helper: every method is static and works only on its arguments, so calls share nothing
 * but the Mats and bitmaps passed in.
 */
public class OpenCVUtils {

    private static final String TAG = "OpenCVUtils";

    /**
     * 自动多层级匹配
     */
    public static final int MAX_LEVEL_AUTO = -1;
    /**
     * 默认匹配方式
     */
    public static final int MATCHING_METHOD_DEFAULT = Imgproc.TM_CCOEFF_NORMED;

    /**
     * 查找某一颜色的第一个图片的位置，快速查找时使用
     *
     * @param colorBitmap   图片源
     * @param targetBitmap  查找的图片
     * @return 查找到的点信息
     */
    public static FastResultBean findOneTarget(Bitmap colorBitmap, Bitmap targetBitmap) {

        // A null or already recycled bitmap cannot be converted to a Mat, so the search is skipped
        // and null is returned.
        if (colorBitmap == null || targetBitmap == null || colorBitmap.isRecycled() || targetBitmap.isRecycled()) {
            return null;
        }
        //记录开始时间
        long startTime = System.currentTimeMillis();

        //转成mat对象
        Mat sourceMat = new Mat();
        // Both bitmaps become four-channel RGBA Mats, so the template and the source share a type,
        // which matchTemplate requires.
        Utils.bitmapToMat(colorBitmap, sourceMat);
        Mat templateMat = new Mat();
        Utils.bitmapToMat(targetBitmap, templateMat);

        // 模版匹配
        FastResultBean bean = findOneTargetMethod(sourceMat, templateMat);
        Log.d(TAG, System.currentTimeMillis() + "匹配，用时" + (System.currentTimeMillis() - startTime));

        //结果处理
        if (bean != null) {
            // The match only gives a top-left point in full-size source pixels, so the size is
            // taken from the full-size template, e.g. a 64x48 template gives width 64 and height
            // 48.
            bean.setWidth(templateMat.cols());//查找图片固定宽度
            bean.setHeight(templateMat.rows());//查找图片固定高度
            release(sourceMat);
            release(templateMat);
            // Both input bitmaps are recycled on the found and the not-found path alike, so the
            // caller must not draw or reuse them after this call.
            recyclBitmap(colorBitmap, targetBitmap);
            return bean;
        } else {
            release(sourceMat);
            release(templateMat);
            recyclBitmap(colorBitmap, targetBitmap);
            return null;
        }
    }

    /**
     * 释放bitmap
     * @param bitmaps
     */
    private static void recyclBitmap(Bitmap... bitmaps){
        try {
            // Null or already recycled entries are skipped, so passing the same bitmap twice
            // recycles it only once.
            for (Bitmap bitmap : bitmaps) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            System.gc();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 查找一种颜色的所有图片的位置
     *
     * @param colorBitmap    图片源
     * @param targetBitmap   查找的图片
     * @return 查找到的各个位置信息，图片无效时返回null
     */
    public static List<FastResultBean> findAllTarget(Bitmap colorBitmap, Bitmap targetBitmap,int matchValue,OnFindingListener listener) {
        // Same guard as findOneTarget: invalid input gives null, while a valid search with no hits
        // gives an empty list.
        if (colorBitmap == null || targetBitmap == null || colorBitmap.isRecycled() || targetBitmap.isRecycled()) {
            return null;
        }
        //记录开始时间
        long startTime = System.currentTimeMillis();

        //转成mat对象
        Mat sourceMat = new Mat();
        Utils.bitmapToMat(colorBitmap, sourceMat);
        Mat templateMat = new Mat();
        Utils.bitmapToMat(targetBitmap, templateMat);

        // 模版匹配
        List<FastResultBean> list = findAllTargetMethod(sourceMat, templateMat,matchValue,listener);
        Log.d(TAG, "list.size():" + list.size());
        Log.d(TAG, System.currentTimeMillis() + "匹配，用时" + (System.currentTimeMillis() - startTime));

        //处理结果
        if (list != null && list.size() > 0) {
            // The beans already carry the full-size template size from findAllTargetMethod; this
            // sets the same values again.
            for (FastResultBean bean : list) {
                bean.setWidth(templateMat.cols());//查找图片固定宽度
                bean.setHeight(templateMat.rows());//查找图片固定高度
            }
        }
        release(sourceMat);
        release(templateMat);
        // As with findOneTarget, both bitmaps are recycled before returning, so only the returned
        // beans remain usable.
        recyclBitmap(colorBitmap, targetBitmap);
        return list;
    }

    /**
     * 查找指定颜色形状的的图像
     *
     * @param bitmap        位图
     * @param colorEnum     颜色
     * @return 该颜色的位图
     */
    public static Bitmap getColorImgage(Bitmap bitmap, ColorEnum colorEnum) {
        // Uses the enum's own saturation and brightness upper bounds; the four-argument overload
        // lets callers tighten them.
        return getColorImgage(bitmap, colorEnum, colorEnum.getHigh_S(), colorEnum.getHigh_V());
    }

    /**
     * 查找指定颜色形状的的图像
     *
     * @param bitmap        位图
     * @param colorEnum     颜色
     * @param high_S        饱和度上限
     * @param high_V        亮度上限
     * @return 该颜色的位图
     */
    public static Bitmap getColorImgage(Bitmap bitmap, ColorEnum colorEnum, int high_S, int high_V) {
        // Red needs two hue ranges because OpenCV's 8-bit hue runs 0 to 180 and red sits at both
        // ends, so it goes to the two-range method.
        if (colorEnum.equals(ColorEnum.RED)) {
            return getColorImgageRed(bitmap, high_S, high_V);
        }

        //转成mat对象
        Mat rgbMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbMat);
        //hsv转换
        Mat hsvMat = new Mat();
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_BGR2HSV);

        //判定上下限，饱和度和亮度上限使用传入的值
        double low_H = colorEnum.getLow_H();//色相
        double low_S = colorEnum.getLow_S();//饱合度
        double low_V = colorEnum.getLow_V();//亮度，值越高越白
        double high_H = colorEnum.getHigh_H();//色相

        //创建容器突出指定颜色范围
        Scalar lower = new Scalar(low_H, low_S, low_V);
        Scalar upper = new Scalar(high_H, high_S, high_V);

        //根据容器范围挑选指定颜色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask = new Mat();
        Core.inRange(hsvMat, lower, upper, mask);
        Mat specifiedColor = new Mat();
        // ANDing the image with itself under the mask keeps original pixels where the mask is 255
        // and leaves every other pixel zero.
        Core.bitwise_and(rgbMat, rgbMat, specifiedColor, mask);

        return returnBitmap(specifiedColor);
    }

    /**
     * 查找指定颜色形状的的图像
     *
     * @param bitmap        位图
     * @param high_S        饱和度上限
     * @param high_V        亮度上限
     * @return 该颜色的位图
     */
    public static Bitmap getColorImgageRed(Bitmap bitmap, int high_S, int high_V) {
        //转成mat对象
        Mat rgbMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbMat);

        //hsv转换
        Mat hsvMat = new Mat();
        // As in getColorImgage, inRange reads the RGB2HSV result computed below, not this
        // conversion.
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_BGR2HSV);
        //取红色左半部份0-10
        Scalar lower = new Scalar(0, 43, 46);
        Scalar upper = new Scalar(10, high_S, high_V);
        //根据容器范围挑选红色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask = new Mat();
        Core.inRange(hsvMat, lower, upper, mask);
        Mat specifiedColor = new Mat();
        Core.bitwise_and(rgbMat, rgbMat, specifiedColor, mask);

        //取红色的右部份156-180
        Scalar lower2 = new Scalar(156, 43, 46);
        // High part of red: hue 156 to 180, with the same saturation and brightness bounds as the
        // low part.
        Scalar upper2 = new Scalar(180, high_S, high_V);
        //根据容器范围挑选红色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask2 = new Mat();
        Core.inRange(hsvMat, lower2, upper2, mask2);
        Mat specifiedColor2 = new Mat();
        Core.bitwise_and(rgbMat, rgbMat, specifiedColor2, mask2);
        //两部分结果相加合并
        Mat mask3 = new Mat();
        // Each masked image holds either the original pixel or zero, so OR keeps the original
        // wherever either hue range matched.
        Core.bitwise_or(specifiedColor, specifiedColor2, mask3);

        return returnBitmap(mask3);
    }

    /**
     * 去除指定区域颜色图像
     *
     * @param bitmap        位图
     * @param colorEnum     颜色
     * @param kernel        去色范围增大核的边长
     * @return 去除颜色后的位图
     */
    public static Bitmap removeColor(Bitmap bitmap, ColorEnum colorEnum, int kernel) {
        // Red again goes to the two-range method, which always uses 255 as the saturation and
        // brightness upper bounds.
        if (colorEnum.equals(ColorEnum.RED)) {
            return removeColorRed(bitmap, kernel);
        }
        //转成mat对象
        Mat rgbMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbMat);
        //hsv转换
        Mat hsvMat = new Mat();
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_BGR2HSV);

        //判定上下限
        double low_H = colorEnum.getLow_H();//色相
        double low_S = colorEnum.getLow_S();//饱合度
        double low_V = colorEnum.getLow_V();//亮度，值越高越白
        double high_H = colorEnum.getHigh_H();//色相
        double high_S = colorEnum.getHigh_S();//饱合度
        double high_V = colorEnum.getHigh_V();//亮度，值越高越白

        //创建容器突出指定颜色范围
        Scalar lower = new Scalar(low_H, low_S, low_V);
        Scalar upper = new Scalar(high_H, high_S, high_V);

        //根据容器范围挑选指定颜色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask = new Mat();
        Core.inRange(hsvMat, lower, upper, mask);

        //膨胀mask，扩大空间去除干扰样本
        Mat dilate_kernal = Mat.ones(kernel, kernel, CvType.CV_8UC1);
        Mat whiteMat = new Mat();
        Imgproc.dilate(mask, whiteMat, dilate_kernal);

        //原始图像只保留不属于指定颜色的区域
        Mat remove = new Mat();
        // Inverting the grown mask in place turns it into a keep-mask: pixels of the colour and
        // its surroundings become 0, and all others become 255.
        Core.bitwise_not(whiteMat, whiteMat);
        // Kept pixels copy the original; removed ones stay zero, which shows as transparent black
        // in the ARGB_8888 bitmap.
        Core.bitwise_and(rgbMat, rgbMat, remove, whiteMat);

        return returnBitmap(remove);
    }

    /**
     * 去除红色区域图像
     *
     * @param bitmap        位图
     * @param kernel        去色范围增大核的边长
     * @return 去除颜色后的位图
     */
    public static Bitmap removeColorRed(Bitmap bitmap, int kernel) {

        //转成mat对象
        Mat rgbMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbMat);
        //hsv转换
        Mat hsvMat = new Mat();
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_BGR2HSV);

        //判定上下限
        //取红色左半部份0-10
        Scalar lower = new Scalar(0, 43, 46);
        Scalar upper = new Scalar(10, 255, 255);
        //根据容器范围挑选红色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask = new Mat();
        Core.inRange(hsvMat, lower, upper, mask);

        //取红色的右部份156-180
        Scalar lower2 = new Scalar(156, 43, 46);
        Scalar upper2 = new Scalar(180, 255, 255);
        //根据容器范围挑选红色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask2 = new Mat();
        Core.inRange(hsvMat, lower2, upper2, mask2);

        //根据mask相加合并
        Mat mask3 = new Mat();
        // Unlike getColorImgageRed, the two masks are merged before use, so a single dilation
        // covers both hue ranges.
        Core.bitwise_or(mask, mask2, mask3);

        //膨胀mask，扩大空间去除干扰样本
        Mat dilate_kernal = Mat.ones(kernel, kernel, CvType.CV_8UC1);
        Mat whiteMat = new Mat();
        Imgproc.dilate(mask3, whiteMat, dilate_kernal);

        //原始图像只保留不属于红色的区域
        Mat remove = new Mat();
        Core.bitwise_not(whiteMat, whiteMat);
        Core.bitwise_and(rgbMat, rgbMat, remove, whiteMat);

        return returnBitmap(remove);
    }

    private static Mat gaussianBlur(Mat img){
        // A 55x55 Gaussian kernel with sigma 50 on both axes gives a heavy blur; the result is a
        // new Mat and the input is not changed.
        Mat mat = new Mat();
        int x = 55, y = 55;
        Imgproc.GaussianBlur(img, mat, new Size(x, y), 50, 50);
        return mat;
    }

    /**
     * 获取黑色区域图像
     *
     * @param bitmap        位图
     * @return 只保留黑色区域的位图
     */
    public static Bitmap getColorImgageOfBlack(Bitmap bitmap) {

        //转成mat对象
        Mat rgbMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbMat);
        //hsv转换
        Mat hsvMat = new Mat();
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_BGR2HSV);

        //判定上下限
        Scalar lower = new Scalar(0, 0, 0);
        // Any hue and any saturation pass, so only brightness decides: pixels with V up to 100 are
        // kept as dark.
        Scalar upper = new Scalar(180, 255, 100);

        //根据容器范围挑选黑色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask = new Mat();
        Core.inRange(hsvMat, lower, upper, mask);

        Mat remove = new Mat();
        Core.bitwise_and(rgbMat, rgbMat, remove, mask);

        return returnBitmap(remove);
    }

    /**
     * 去除指定区域颜色图像
     *
     * @param bitmap        位图
     * @param colorEnum     颜色
     * @param kernel        去色范围增大核的边长
     * @return 去除颜色后的位图
     */
    public static Bitmap removeColor00(Bitmap bitmap, ColorEnum colorEnum, int kernel) {
        //转成mat对象
        Mat rgbMat = new Mat();
        Utils.bitmapToMat(bitmap, rgbMat);
        //hsv转换
        Mat hsvMat = new Mat();
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_BGR2HSV);

        //判定上下限
        double low_H = colorEnum.getLow_H();//色相
        double low_S = colorEnum.getLow_S();//饱合度
        double low_V = colorEnum.getLow_V();//亮度，值越高越白
        double high_H = colorEnum.getHigh_H();//色相
        double high_S = colorEnum.getHigh_S();//饱合度
        double high_V = colorEnum.getHigh_V();//亮度，值越高越白

        //创建容器突出指定颜色范围
        Scalar lower = new Scalar(low_H, low_S, low_V);
        Scalar upper = new Scalar(high_H, high_S, high_V);

        //根据容器范围挑选指定颜色区域
        Imgproc.cvtColor(rgbMat, hsvMat, Imgproc.COLOR_RGB2HSV);
        Mat mask = new Mat();
        Core.inRange(hsvMat, lower, upper, mask);

        //膨胀mask，扩大空间去除干扰样本
        Mat dilate_kernal = Mat.ones(kernel, kernel, CvType.CV_8UC1);
        Mat whiteMat = new Mat();
        Imgproc.dilate(mask, whiteMat, dilate_kernal);

        //原始图像只保留不属于指定颜色的区域
        Mat remove = new Mat();
        Core.bitwise_not(whiteMat, whiteMat);
        Core.bitwise_and(rgbMat, rgbMat, remove, whiteMat);

        return returnBitmap(remove);
    }

    /**
     * Mat转Bitmap
     * @param mat
     * @return
     */
    private static Bitmap returnBitmap(Mat mat) {
        // The bitmap takes the Mat's width and height; each colour method hands its final masked
        // Mat here.
        Bitmap map = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, map);
        return map;
    }

    /**
     * 找图
     * @param source    原始
     * @param template  模板
     * @return          找图结果
     */
    private static FastResultBean findOneTargetMethod(Mat source, Mat template) {
        // 匹配方式
        int matchingMethod = MATCHING_METHOD_DEFAULT;
        // 多层级匹配
        int maxLevel = MAX_LEVEL_AUTO;

        // 匹配值
        double maxVal = 0.0;
        // 确定最大金字塔等级
        int pyramidLevel = maxLevel;
        if (maxLevel == MAX_LEVEL_AUTO) {
            // With MAX_LEVEL_AUTO fixed above, the level always comes from the image sizes; see
            // selectPyramidLevel for the numbers.
            pyramidLevel = selectPyramidLevel(source, template);
        }
        // ROI区域（缩小匹配区域）
        Rect roi = new Rect();
        // 首次匹配，需要遍历所有金字塔层级
        boolean isFirst = true;
        // 最佳匹配的坐标
        Point bestMatchedPoint = null;
        // 匹配结果
        Mat result = null;
        // Runs from the smallest pyramid level towards full size, e.g. with level 2 it runs 2, 1,
        // 0 and stops at the first level whose score reaches 0.2.
        for (int i = pyramidLevel; i >= 0 ; i--) {
            // 获取当前层级的源图、目标图
            Mat curSource = getPyramidDownAtLevel(source, i);
            Mat curTemplate = getPyramidDownAtLevel(template, i);
            if (bestMatchedPoint == null) {
                // 首次匹配，遍历至符合停止条件的层级
                if (isFirst || shouldContinueMatching(i, pyramidLevel)) {
                    release(result);
                    // 执行模板匹配
                    result = matchTemplate(curSource, curTemplate, matchingMethod);
                    // The 0.1f passed here is the threshold parameter of getBestMatched; the
                    // accept test is the 0.2 check below.
                    Pair<Point, Double> bestMatched = getBestMatched(result, matchingMethod, 0.1f);
                    bestMatchedPoint = bestMatched.first;
                    maxVal = bestMatched.second;
                } else {
                    break;
                }
            } else {
                // 获取ROI区域
                roi = getROI(bestMatchedPoint, curSource, curTemplate);
                release(result);
                // This Mat is a view into curSource's data, so releasing it does not free
                // curSource.
                Mat roiMat = new Mat(curSource, roi);
                // 执行模板匹配
                result = matchTemplate(roiMat, curTemplate, matchingMethod);
                release(roiMat);

                Pair<Point, Double> bestMatched = getBestMatched(result, matchingMethod, 0.1f);
                maxVal = bestMatched.second;
                bestMatchedPoint = bestMatched.first;

                // Coordinates found inside the ROI are relative to its corner; adding roi.x and
                // roi.y makes them relative to curSource.
                bestMatchedPoint.x += roi.x;
                bestMatchedPoint.y += roi.y;
            }

            // getPyramidDownAtLevel returns the input itself at level 0, so only resized copies
            // are released and the caller's Mats stay valid.
            if (curSource != source) {
                release(curSource);
            }
            if (curTemplate != template) {
                curTemplate.release();
            }
            // 是否匹配到
            if (maxVal >= 0.2f) {
                // 坐标映射
                pyrUp(bestMatchedPoint, i);
                break;
            }

            isFirst = false;
        }
        release(result);

        // 0.2 is the acceptance floor: a best score under it at every level tried gives null.
        if (maxVal < 0.2f) {
            return null;
        }


        // The score is stored as a whole percent, e.g. 0.873 becomes 87. The width and height
        // given as 0 here are set afterwards by findOneTarget.
        FastResultBean bean = new FastResultBean(((int) bestMatchedPoint.x),
                ((int) bestMatchedPoint.y), 0, 0, (int) (maxVal * 100));

        return bean;
    }

    /**
     * Fills and returns beans as a side effect of getBestMatched01; the point it returns is only
     * used to steer the pyramid loop.
     */
    private static List<FastResultBean> findAllTargetMethod(Mat source, Mat template,int matchValue,OnFindingListener listener) {
        List<FastResultBean> beans = new ArrayList<>();
        // 模板图片宽高
        int templScaleWidth = template.cols();
        int templScaleHeight = template.rows();
        // 匹配方式
        int matchingMethod = MATCHING_METHOD_DEFAULT;
        // 多层级匹配
        int maxLevel = MAX_LEVEL_AUTO;
        // 确定最大金字塔等级
        int pyramidLevel = maxLevel;
        if (maxLevel == MAX_LEVEL_AUTO) {
            pyramidLevel = selectPyramidLevel(source, template);
        }
        // ROI区域（缩小匹配区域）
        Rect roi = new Rect();
        // 首次匹配，需要遍历所有金字塔层级
        boolean isFirst = true;
        // 最佳匹配的坐标
        Point bestMatchedPoint = null;
        // 匹配结果
        Mat result = null;
        for (int i = pyramidLevel; i >= 0 ; i--) {
            // 获取当前层级的源图、目标图
            try {
                Mat curSource = getPyramidDownAtLevel(source, i);
                Mat curTemplate = getPyramidDownAtLevel(template, i);

                if (bestMatchedPoint == null) {
                    // 首次匹配，遍历至符合停止条件的层级
                    if (isFirst || shouldContinueMatching(i, pyramidLevel)) {
                        release(result);
                        // 执行模板匹配
                        result = matchTemplate(curSource, curTemplate, matchingMethod);
                        // width and height are the full-size template dimensions taken before the
                        // loop, so beans made at a reduced level still carry the full-size
                        // template size.
                        Pair<Point, Double> bestMatched = getBestMatched01(beans,curSource,curTemplate,result, matchingMethod, matchValue,listener,i,templScaleWidth,templScaleHeight);
                        bestMatchedPoint = bestMatched.first;
                    } else {
                        break;
                    }
                } else {
                    // 获取ROI区域
                    roi = getROI(bestMatchedPoint, curSource, curTemplate);
                    release(result);

                    Mat roiMat = new Mat(curSource, roi);
                    // 执行模板匹配
                    result = matchTemplate(roiMat, curTemplate, matchingMethod);
                    release(roiMat);

                    Pair<Point, Double> bestMatched = getBestMatched01(beans,curSource,curTemplate,result, matchingMethod, matchValue,listener,i,templScaleWidth,templScaleHeight);
                    bestMatchedPoint = bestMatched.first;

                    bestMatchedPoint.x += roi.x;
                    bestMatchedPoint.y += roi.y;
                }

                if (curSource != source) {
                    release(curSource);
                }
                if (curTemplate != template) {
                    curTemplate.release();
                }
                // The loop ends after the first level it matches at, which is the coarsest one,
                // whether or not a hit there passed the threshold.
                if(bestMatchedPoint != null){
                    // 坐标映射
                    pyrUp(bestMatchedPoint, i);
                    break;
                }
                isFirst = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        release(result);
        return beans;
    }

    /**
     * 生成金字塔图像
     * @param image     原图
     * @param level     层级
     * @return
     */
    private static Mat getPyramidDownAtLevel(Mat image, int level) {
        // Level 0 returns the same Mat object rather than a copy, which the callers' identity
        // checks before release rely on.
        if (level == 0) {
            return image;
        }
        int col = image.cols();
        int row = image.rows();
        for (int i = 0; i < level ; i++) {
            // Adding 1 before halving rounds up, e.g. 101 columns become 51 and then 26 at level
            // 2, so no dimension reaches zero.
            col++;
            col /= 2;
            row++;
            row /= 2;
        }
        // 创建指定分辨率的Mat对象
        Mat pyramidMat = new Mat(row, col, image.type());
        // 使用cv2.resize函数生成金字塔图像
        Size size = new Size(col, row);
        Imgproc.resize(image, pyramidMat, size);
        return pyramidMat;
    }

    /**
     * 坐标映射
     *
     * @param point
     * @param level
     */
    private static void pyrUp(Point point, int level) {
        // Doubling once per level undoes getPyramidDownAtLevel's halving; the rounding up there
        // means the result can be off by a pixel or so per level.
        for (int i = 0; i < level; i++) {
            point.x *= 2;
            point.y *= 2;
        }
    }

    /**
     * 获取ROI区域
     *
     * @param bestMatchedPoint
     * @param curSource
     * @param curTemplate
     * @return
     */
    private static Rect getROI(Point bestMatchedPoint, Mat curSource, Mat curTemplate) {
        // The previous level's point is doubled to this level's scale and moved up-left by a
        // quarter of the template. For example, point (40, 30) with a 20x16 template gives x = 80
        // - 5 = 75 and y = 60 - 4 = 56.
        int x = Math.max(0, ((int) ((bestMatchedPoint.x) * 2 - curTemplate.cols() / 4)));
        int y = Math.max(0, ((int) ((bestMatchedPoint.y) * 2 - curTemplate.rows() / 4)));
        // The window is 1.5 times the template, e.g. 30x24 for a 20x16 template. Matching inside
        // it leaves (30-20+1) x (24-16+1) = 11x9 candidate positions.
        int width = ((int) (curTemplate.cols() * 1.5));
        int height = ((int) (curTemplate.rows() * 1.5));
        // If the window would reach the right or bottom edge, it is shrunk to end one pixel before
        // that edge.
        if (x + width >= curSource.cols()) {
            width = curSource.cols() - x - 1;
        }
        if (y + height >= curSource.rows()) {
            height = curSource.rows() - y - 1;
        }
        return new Rect(x, y, width, height);
    }

    /**
     * 选择金字塔层级
     *
     * @return
     */
    private static int selectPyramidLevel(Mat source, Mat template) {
        int sourceH = source.rows();
        int sourceW = source.cols();
        int templateH = template.rows();
        int templateW = template.cols();
        // The smallest of the four sides is divided by 16 with integer division. For example, a
        // 1080x1920 source with a 64x48 template gives 48 / 16 = 3, and log2(3) = 1.58 truncates
        // to level 1.
        int maxVal = min(sourceH, sourceW, templateH, templateW) / 16;
        double maxLevel = (Math.log(maxVal) / Math.log(2));
        // Sides under 16 make maxVal 0, so the log is negative infinity and the level is 0; sides
        // from 16 to 31 give log2(1) = 0, also level 0.
        if (maxLevel < 0) {
            return 0;
        }
        // The level is capped at 6, so images are never shrunk by more than a factor of 64.
        return Math.min(6, (int) maxLevel);
    }

    public static int min(int... args) {
        // Needs at least one argument: with none, reading args[0] throws
        // ArrayIndexOutOfBoundsException.
        int minValue = args[0];
        for (int i = 1; i < args.length; i++) {
            if (args[i] < minValue) {
                minValue = args[i];
            }
        }
        return minValue;
    }

    public static Mat matchTemplate(Mat image, Mat template, int method) {
        // Each result cell scores one top-left placement, e.g. a 100x80 image and a 20x16 template
        // give 81 columns by 65 rows.
        int width = image.cols() - template.cols() + 1;
        int height = image.rows() - template.rows() + 1;
        Mat result = new Mat(height, width, CvType.CV_32FC1);

        Imgproc.matchTemplate(image, template, result, method);
        return result;
    }


    /**
     * 获取最佳匹配结果信息
     *
     * @param result
     * @param method
     * @param threshold
     * @return
     */
    public static Pair<Point, Double> getBestMatched01(List<FastResultBean> beans,Mat curSource,Mat curTemplate,Mat result, int method, int threshold,OnFindingListener listener,int level,int width,int height) {
        // maxVal and maxLoc give the best TM_CCOEFF_NORMED score and its top-left corner in
        // curSource coordinates, before scaling.
        Core.MinMaxLocResult minMaxLocResult = Core.minMaxLoc(result);
        // These are the template's size at the current level; they fix how large a region
        // getMaxLoc whitens in curSource.
        int twidth = curTemplate.width();
        int theight = curTemplate.height();

        Log.e(TAG,"匹配的值001：" + minMaxLocResult.maxVal
                +"   ------坐标："+
                minMaxLocResult.maxLoc.x + ","
                + minMaxLocResult.maxLoc.y);

        Point point = new Point(minMaxLocResult.maxLoc.x,
                minMaxLocResult.maxLoc.y);

        // 坐标映射
        pyrUp(point, level);

        // The point is scaled to full size, and width and height are the full-size template size
        // passed in. Like every later hit, the first one counts only above the threshold.
        if ((minMaxLocResult.maxVal * 100) > threshold) {
            FastResultBean bean = new FastResultBean(((int) point.x),
                    ((int) point.y), width, height, (int) ((minMaxLocResult.maxVal * 100)));

            beans.add(bean);

            if(listener != null){
                listener.result(true, bean);
            }
        }


        // 涂白已找到的区域后重新匹配，继续查找其余目标
        // This loop adds at most 10 hits after the first, so one call yields at most 11 beans.
        // Scores are compared in percent, e.g. maxVal 0.83 becomes 83 against a threshold such as
        // 80.
        for (int i = 0; i < 10; i++) {
            // Each round uses the previous hit: getMaxLoc whitens that region in curSource,
            // matches again over the whole image, and the new best is tested against the
            // threshold.
            if ((minMaxLocResult.maxVal * 100) > threshold){
                minMaxLocResult = getMaxLoc(curSource, curTemplate, twidth, theight, minMaxLocResult.maxLoc);
                if ((minMaxLocResult.maxVal * 100) > threshold) {
                    // A green border of thickness 5 is drawn on curSource at the new hit. That
                    // region is whitened in the next round, and curSource is the caller's source
                    // Mat when level is 0.
                    Imgproc.rectangle(curSource, minMaxLocResult.maxLoc, new Point(minMaxLocResult.maxLoc.x + twidth, minMaxLocResult.maxLoc.y + theight), new Scalar(0, 255, 0), 5);
                    Log.e(TAG,"匹配的值002：" + minMaxLocResult.maxVal
                            +"   ------坐标："+
                            minMaxLocResult.maxLoc.x + ","
                            + minMaxLocResult.maxLoc.y);

                    Point point0 = new Point(minMaxLocResult.maxLoc.x,
                            minMaxLocResult.maxLoc.y);

                    // 坐标映射
                    pyrUp(point0, level);


                    FastResultBean bean1 = new FastResultBean(((int) point0.x),
                            ((int) point0.y), width, height, (int) ((minMaxLocResult.maxVal * 100)));

                    beans.add(bean1);
                    if(listener != null){
                        listener.result(true, bean1);

                    }
                } else {
                    break;
                }
            }
        }

        // TM_SQDIFF_NORMED、TM_SQDIFF方法下，只匹配result矩阵中最小的值
        if (method == Imgproc.TM_SQDIFF
                || method == Imgproc.TM_SQDIFF_NORMED) {
            // For the squared-difference methods a lower value is better, so minVal is negated to
            // keep "higher is better" for callers.
            return new Pair<>(minMaxLocResult.minLoc, -minMaxLocResult.minVal);
        }

        // After the loop this is the last search's location: the first one at or under the
        // threshold, the tenth extra hit, or the first match when that one failed.
        return new Pair<>(minMaxLocResult.maxLoc, minMaxLocResult.maxVal);
    }
    /**
     * 获取最佳匹配结果信息
     *
     * @param result
     * @param method
     * @param threshold
     * @return
     */
    public static Pair<Point, Double> getBestMatched(Mat result, int method, float threshold) {
        // Core.minMaxLoc()与numpy.cv2.minMaxLoc()不一样，numpy返回(minVal, maxVal, minLoc, maxLoc)
        Core.MinMaxLocResult minMaxLocResult = Core.minMaxLoc(result);

        Log.e(TAG,"匹配的值：" + minMaxLocResult.maxVal
                +"   ------坐标："+
                minMaxLocResult.maxLoc.x + ","
                + minMaxLocResult.maxLoc.y);
        // TM_SQDIFF_NORMED、TM_SQDIFF方法下，只匹配result矩阵中最小的值
        if (method == Imgproc.TM_SQDIFF
                || method == Imgproc.TM_SQDIFF_NORMED) {
            // Negating minVal lets a caller compare scores the same way for both kinds of method.
            return new Pair<>(minMaxLocResult.minLoc, -minMaxLocResult.minVal);
        }

        return new Pair<>(minMaxLocResult.maxLoc, minMaxLocResult.maxVal);
    }

    private static Core.MinMaxLocResult getMaxLoc(Mat curSource, Mat curTemplate,int twidth,int theight,Point point) {

        // The whitened block covers rows y to y+theight-1 and columns x to x+twidth-1, in
        // curSource coordinates at the current level.
        int i = (int) point.y;
        int j = (int) point.x;
        int maxi = (int) point.y + theight;
        int maxj = (int) point.x + twidth;

        // 通道数量
        int channels = curSource.channels();

        for (; j < maxj; j++) {
            for (int k = i; k < maxi; k++) {
                double[] px = curSource.get(k, j);
                for (int p = 0; p < channels; p++) {
                    // Setting every channel to 255 makes the old hit plain white, so the next
                    // match scores low there and finds a different place.
                    px[p] = 255;
                }
                // Writes through to curSource's data, so later matches at this level see the
                // whitened pixels.
                curSource.put(k, j, px);
            }
        }

        final int result_cols = curSource.rows() - curTemplate.rows() + 1;  //求宽
        final int result_rows = curSource.cols() - curTemplate.cols() + 1;  //求高

        Mat result_mat = new Mat(new Size(result_cols, result_rows), CvType.CV_32FC1);    //创建Mat对象存放匹配  CV_32FC1 32位 单浮点，1通道

        int match_method = Imgproc.TM_CCOEFF_NORMED;   //匹配方式

        // The search always uses TM_CCOEFF_NORMED here, whatever method the caller of
        // getBestMatched01 passed.
        Imgproc.matchTemplate(curSource,curTemplate,result_mat , match_method);

        return Core.minMaxLoc(result_mat);
    }


    /**
     * 释放
     */
    private static void release(Mat mat) {
        // Null is allowed, so callers can release a result Mat that was never assigned.
        if (mat != null) {
            mat.release();
        }
    }

    /**
     * 是否应该继续匹配
     * @param curLevel       当前层级
     * @param pyramidLevel    最大层级
     * @return
     */
    private static boolean shouldContinueMatching(int curLevel, int pyramidLevel) {
        // The top level is always matched unless it is level 0. With 2 or fewer levels nothing
        // else qualifies; with more, only the level just below the top does.
        if (curLevel == pyramidLevel && curLevel != 0) {
            return true;
        } else if (pyramidLevel <= 2) {
            return false;
        } else if (curLevel != pyramidLevel - 1) {
            return false;
        }
        return true;
    }

    /**
     * 找图过程中，每查找到一个目标时回调
     */
    public interface OnFindingListener {
        /**
         * Called synchronously from getBestMatched01, once for each bean it adds, always with flag
         * true.
         */
        public void result(boolean flag,FastResultBean bean);
    }

}
