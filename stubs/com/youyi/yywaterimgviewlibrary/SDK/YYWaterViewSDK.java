// Stand-in for the yywaterimgviewlibrary watermark editor: the user types a text that is drawn onto a copy of the bitmap.
package com.youyi.yywaterimgviewlibrary.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

public class YYWaterViewSDK {
    private static YYWaterViewSDK mInstance;

    public static YYWaterViewSDK getInstance() {
        if (mInstance == null) {
            mInstance = new YYWaterViewSDK();
        }
        return mInstance;
    }

    public void startMarkByBitmap(Activity activity, final Bitmap bitmap, final OnMarkListener listener) {
        final EditText editText = new EditText(activity);
        editText.setHint("请输入水印文字");
        new AlertDialog.Builder(activity)
                .setTitle("添加水印")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(true, drawText(bitmap, editText.getText().toString()));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.result(false, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.result(false, null);
                    }
                })
                .show();
    }

    // Red text, a tenth of the width high, at the bottom right.
    private static Bitmap drawText(Bitmap src, String text) {
        Bitmap marked = src.copy(Bitmap.Config.ARGB_8888, true);
        float margin = marked.getWidth() / 20f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(marked.getWidth() / 10f);
        paint.setTextAlign(Paint.Align.RIGHT);
        new Canvas(marked).drawText(text, marked.getWidth() - margin, marked.getHeight() - margin, paint);
        return marked;
    }

    public interface OnMarkListener {
        void result(boolean isSuccess, Bitmap bitmap);
    }
}
