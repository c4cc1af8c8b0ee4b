/*
 * Lets the user isolate one color from the image file named by the "path" extra, tune two
 * thresholds with seek bars, and save the result as a "gon" record. onCreate decodes the file,
 * binds the views and their listeners, picks red, shows the source and calls reshColor for the
 * first result. Each change on either bar stores its value and reruns OpenCVUtils.getColorImgage
 * with the current color and both values, so mColorImgage holds the latest preview that saveData
 * writes. Saving closes the screen, in some cases after an ad.
 */
package com.rensalia.sdgetsign.Sign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.SeekBar;

import com.rensalia.sdgetsign.AD.ADSDK;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.R;
import com.rensalia.sdgetsign.Util.ImgUtil;
import com.rensalia.sdgetsign.Util.RandomUtil;
import com.rensalia.sdgetsign.Util.TimeUtils;
import com.youyi.yyviewsdklibrary.Dialog.photoview.PhotoView;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import org.opencv.SDK.ColorEnum;
import org.opencv.SDK.OpenCVUtils;

public class GetGonActivity extends AppCompatActivity {
    private TitleBarView mIdTitleBar;
    private PhotoView mIdResult;
    private PhotoView mIdSrc;

    /**
     * Path from the launching intent; mBitmap is decoded from it once, and every recompute is
     * passed that decoded source rather than the last result.
     */
    private String mImgPath;
    private Bitmap mBitmap;
    // 比例
    private int mProgressS;
    /**
     * Last value from the V bar; every getColorImgage call reads it together with mProgressS, so
     * moving one bar keeps the other bar's value.
     */
    private int mProgressV;
    private ColorEnum mColorEnum;
    /**
     * Most recent result, replaced on each recompute; this is what the title bar's menu action
     * saves.
     */
    private Bitmap mColorImgage;
    private SeekBar mIdSeekbarS;
    private SeekBar mIdSeekbarV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_gon);
        mImgPath = getIntent().getStringExtra("path");
        mBitmap = BitmapFactory.decodeFile(mImgPath);
        // A file that does not decode has nothing to extract from, so the screen closes.
        if (mBitmap == null) {
            finish();
            return;
        }
        initView();
        // 设置默认是红色
        mColorEnum = ColorEnum.RED;
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onMenuClick(View v) {
                // 保存图片
                saveData();
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        mIdSrc.setImageBitmap(mBitmap);
        reshColor();
    }

    private void saveData() {
        // Writes the current preview under a new ID from TimeUtils and stores the returned path
        // three times in the record, tagged "gon" where GetSignActivity uses "sign".
        String path = ImgUtil.saveBitmpToAPPFile(mColorImgage, TimeUtils.createID());
        DrawBeanSqlUtil.getInstance().add(new DrawBean(null, path, path, path, "gon"));
        // 广点通的广告位，直接跳过
        if (ADSDK.mIsGDT) {
            finish();
            return;
        }
        // The ad is shown only when the random draw returns 2; in every branch the activity
        // finishes, after the ad's callback when one is shown.
        if (RandomUtil.getRandomNum(1, 3) == 2) {
            // 随机展示广告
            ADSDK.getInstance().showAD(GetGonActivity.this, false, new ADSDK.OnADFinishListener() {
                @Override
                public void result(boolean open) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private void reshColor() {
        // 塞回初始值
        mIdSeekbarS.setProgress(mColorEnum.getHigh_S());
        mIdSeekbarV.setProgress(mColorEnum.getHigh_V());
        // 弹出的是自主的EnumColor
        mColorImgage = OpenCVUtils.getColorImgage(mBitmap, mColorEnum, mProgressS, mProgressV);
        mIdResult.setImageBitmap(mColorImgage);
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdResult = findViewById(R.id.id_result);
        mIdSrc = findViewById(R.id.id_src);
        mIdSeekbarS = findViewById(R.id.id_seekbar_s);
        mIdSeekbarV = findViewById(R.id.id_seekbar_v);

        mIdSeekbarS.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgressS = progress;

                mColorImgage = OpenCVUtils.getColorImgage(mBitmap, mColorEnum, mProgressS, mProgressV);
                mIdResult.setImageBitmap(mColorImgage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mIdSeekbarV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgressV = progress;
                mColorImgage = OpenCVUtils.getColorImgage(mBitmap, mColorEnum, mProgressS, mProgressV);
                mIdResult.setImageBitmap(mColorImgage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
}
