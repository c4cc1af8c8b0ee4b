/*
 * Bitmap helpers: save as PNG into the app's private files/img folder or to any file, rotate by
 * degrees, and pass a path on to ImgPreActivity.noticSystem.
 */
package com.rensalia.sdgetsign.Util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Activity.ImgPreActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ImgUtil {
    // 保存到APP私有目录 files/img/<id>.png，返回绝对路径
    public static String saveBitmpToAPPFile(Bitmap bitmap, String id) {
        File dir = new File(MyApp.getContext().getFilesDir(), "img");
        dir.mkdirs();
        File file = new File(dir, id + ".png");
        // The path is returned whether or not the write succeeded; saveBitmpToFile reports the
        // outcome.
        saveBitmpToFile(bitmap, file);
        return file.getAbsolutePath();
    }

    public static boolean saveBitmpToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Bitmap rotateBitMap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90-degree turn swaps the sides, e.g. 400 by 300 becomes 300 by 400; filtering smooths
        // angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 通知系统相册
    public static void noticSystem(String path) {
        ImgPreActivity.noticSystem(path);
    }
}
