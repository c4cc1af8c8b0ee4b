/*
 * Extracts a single color, black by default, from the image whose path arrives as the "path"
 * extra, and saves the result as a "sign" record. onCreate logs and decodes the path, closes on a
 * failed decode, binds views and listeners, then calls reshColor, which seeds both bars from the
 * color's high S and V and builds the first preview. Moving either bar copies its value into
 * mProgressS or mProgressV and recomputes from the decoded source, keeping mColorImgage current
 * for the menu's save action, which then closes the screen, sometimes after an ad.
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
import com.rensalia.sdgetsign.Util.LogUtil;
import com.rensalia.sdgetsign.Util.RandomUtil;
import com.rensalia.sdgetsign.Util.TimeUtils;
import com.youyi.yyviewsdklibrary.Dialog.photoview.PhotoView;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import org.opencv.SDK.ColorEnum;
import org.opencv.SDK.OpenCVUtils;

/**
 * 提取签名获取RGB值
 * <p>
 * Screen for extracting a signature in one color from the image at "path". The result is saved as
 * a "sign" record.
 */
public class GetSignActivity extends AppCompatActivity {
    /**
     * Log tag for the image path logged in onCreate.
     */
    private static final String TAG = "GetSignActivity";

    private TitleBarView mIdTitleBar;
    private PhotoView mIdResult;
    private PhotoView mIdSrc;

    private String mImgPath;
    /**
     * Decoded once in onCreate; each getColorImgage call receives this source, not the previous
     * result.
     */
    private Bitmap mBitmap;
    // 比例
    private int mProgressS;
    private int mProgressV;
    private ColorEnum mColorEnum;
    /**
     * Latest preview, overwritten by reshColor and by each bar change; the menu action saves
     * whatever it holds at that moment.
     */
    private Bitmap mColorImgage;
    private SeekBar mIdSeekbarS;
    private SeekBar mIdSeekbarV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_sign);
        mImgPath = getIntent().getStringExtra("path");
        LogUtil.d(TAG, "当前图片路径：" + mImgPath);
        mBitmap = BitmapFactory.decodeFile(mImgPath);
        // A file that does not decode has nothing to extract from, so the screen closes.
        if (mBitmap == null) {
            finish();
            return;
        }
        initView();
        // 设置默认是黑色
        mColorEnum = ColorEnum.BLACK;
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {

            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onMenuClick(View v) {
                // 保存图片
                String path = ImgUtil.saveBitmpToAPPFile(mColorImgage, TimeUtils.createID());
                DrawBeanSqlUtil.getInstance().add(new DrawBean(null, path, path, path, "sign"));
                // 广点通的广告位，直接跳过
                if (ADSDK.mIsGDT) {
                    finish();
                    return;
                }
                // An ad appears only when the draw between 1 and 3 returns 2; otherwise, as in the
                // mIsGDT case above, the screen closes at once.
                if (RandomUtil.getRandomNum(1, 3) == 2) {
                    // 随机展示广告
                    ADSDK.getInstance().showAD(GetSignActivity.this, false, new ADSDK.OnADFinishListener() {
                        @Override
                        public void result(boolean open) {
                            finish();
                        }
                    });
                } else {
                    finish();
                }

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
        mIdSrc.setImageBitmap(mBitmap);
        reshColor();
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
