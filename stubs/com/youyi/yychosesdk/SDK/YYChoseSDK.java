// Stand-in for the yychosesdk photo picker: a list dialog of the image files in the public Pictures and DCIM folders.
package com.youyi.yychosesdk.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.youyi.yychosesdk.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YYChoseSDK {
    private Activity mActivity;
    private boolean mPicked;

    private YYChoseSDK(Activity activity) {
        mActivity = activity;
    }

    // One picker per call, bound to the calling activity.
    public static YYChoseSDK getInstance(Activity activity) {
        return new YYChoseSDK(activity);
    }

    // Only one file is picked here, whatever count asks for.
    public void chosePic(boolean showCamera, int count, final OnSelectListener listener) {
        final List<File> files = new ArrayList<>();
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 1);
        addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 1);
        String[] names = new String[files.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = files.get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle("选择图片");
        if (files.isEmpty()) {
            builder.setMessage("没有找到图片");
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPicked = true;
                    ArrayList<Photo> photos = new ArrayList<>();
                    photos.add(new Photo(files.get(which).getAbsolutePath()));
                    listener.onResult(photos, false);
                }
            });
        }
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!mPicked) {
                    listener.onCancel();
                }
            }
        });
        builder.show();
    }

    // Image files of dir sorted by name, then those of its sub folders down to depth levels.
    private static void addImages(File dir, List<File> out, int depth) {
        File[] list = dir == null ? null : dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File f : list) {
            if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(png|jpg|jpeg|webp|bmp)")) {
                out.add(f);
            }
        }
        for (File f : list) {
            if (f.isDirectory() && depth > 0) {
                addImages(f, out, depth - 1);
            }
        }
    }

    public interface OnSelectListener {
        void onResult(ArrayList<Photo> photos, boolean isOriginal);

        void onCancel();
    }
}
