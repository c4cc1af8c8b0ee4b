/*
 * Hosts a marking screen where preset or album images are placed as stickers over a background,
 * and the composed page is returned through YYStickViewSDK.mOnMarkListener. State is shared
 * through YYStickViewSDK: mBitmap holds the background, which this screen may replace, and
 * mBitmapList supplies the stickers shown in a horizontal strip. onCreate fits an existing
 * background to the screen width or, without one, sets up a blank page from intent extras. The
 * background button swaps the background for an album image, a long press removes it, and save or
 * close reports to the listener and finishes.
 */
package com.rensalia.sdgetsign.StickView.SDK;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rensalia.sdgetsign.R;
import com.rensalia.sdgetsign.StickView.Core.Enum.StickEnum;
import com.rensalia.sdgetsign.StickView.Core.MyDrawViewPlus;
import com.rensalia.sdgetsign.StickView.Core.MyZoomLayout;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YYActivityStick extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIdUndo;
    private ImageView mIdRedo;
    private MyDrawViewPlus mIdMyView;
    private MyZoomLayout mIdZoomLayout;
    private ImageView mIdClear;
    private LinearLayout mMarkMain;
    private ImageView mIdBg;
    private ImageView mIdClose;
    private ImageView mIdSave;
    private ImageView mIdAdd;
    private HorizontalListView mIdHorListview;
    private StickEnum[] mValues;
    /**
     * Screen width in pixels; it is the target for backgrounds and the base for sticker sizes (a
     * quarter for strip items, half for album images).
     */
    private int mScreenWidth;
    private int mColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._stick_activity_mark);
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // initView also sets the starting mode and fills the sticker strip, so it must run before
        // init and the background setup.
        initView();
        init();

        if (YYStickViewSDK.mBitmap != null) {
            // Overwrites the shared background with a screen-width copy; a 540x720 image on a
            // 1080-pixel screen becomes 1080x1440.
            YYStickViewSDK.mBitmap = zoomImgWidth(YYStickViewSDK.mBitmap, mScreenWidth);
            mIdMyView.setBgBitmap(YYStickViewSDK.mBitmap);
            mMarkMain.setBackgroundColor(Color.WHITE);
        } else {
            // No background: the page size comes from the extras "widht" and "height", 500 pixels
            // each by default, shown white on gray.
            int widht = getIntent().getIntExtra("widht", 500);
            int height = getIntent().getIntExtra("height", 500);
            mIdMyView.setPageSize(widht, height);
            mMarkMain.setBackgroundColor(Color.GRAY);
            mIdMyView.setBackgroundColor(Color.WHITE);
            mIdMyView.setModel(StickEnum.Bitmap);
        }
    }

    /**
     * Uniformly scales a bitmap so its width equals the given value, with filtering; e.g.
     * 2160x1080 fitted to 1080 gives factor 0.5 and a 1080x540 result. It is used for backgrounds.
     */
    public static Bitmap zoomImgWidth(Bitmap bitmap, int screenWidht) {
        // 获得图片的宽，高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = screenWidht / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);
        return newbm;
    }


    /**
     * Must follow initView: it connects the drawing view to its zoom container and reads the
     * view's stroke width and color.
     */
    private void init() {
        mIdMyView.setZoomLayout(mIdZoomLayout);
        mIdMyView.getStrokeWidth(this);
        mColor = mIdMyView.getColor(this);
    }

    private void initView() {
        mIdUndo = findViewById(R.id.id_undo);
        mIdRedo = findViewById(R.id.id_redo);
        mIdMyView = findViewById(R.id.id_my_view);
        mIdZoomLayout = findViewById(R.id.id_zoom_layout);
        mIdClear = findViewById(R.id.id_clear);
        mMarkMain = findViewById(R.id.mark_main);
        mIdBg = findViewById(R.id.id_bg);
        mIdClose = findViewById(R.id.id_close);
        mIdSave = findViewById(R.id.id_save);
        mIdAdd = findViewById(R.id.id_add);
        mIdHorListview = findViewById(R.id.id_hor_listview);

        mIdUndo.setOnClickListener(this);
        mIdRedo.setOnClickListener(this);
        mIdClear.setOnClickListener(this);
        mIdBg.setOnClickListener(this);
        mIdClose.setOnClickListener(this);
        mIdSave.setOnClickListener(this);
        mIdAdd.setOnClickListener(this);

        // A long press on the background button clears the background from the view only;
        // YYStickViewSDK.mBitmap keeps its value.
        mIdBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIdMyView.setBgBitmap(null);
                return true;
            }
        });


        // Starts in the first declared StickEnum mode; only a Bitmap mode gets a sticker slot,
        // which starts empty here.
        StickEnum mode = StickEnum.values()[0];

        if (mode.equals(StickEnum.Bitmap)) {
            mIdMyView.setModelBitmap(mode, null);
        } else {
            mIdMyView.setModel(mode);
        }


        // The strip reads YYStickViewSDK.mBitmapList, which must be set before this screen opens,
        // since the adapter calls size() on it.
        initListView(YYStickViewSDK.mBitmapList);
    }


    /**
     * Binds the presets to the strip. A tap places a copy of the tapped bitmap scaled to a quarter
     * of the screen width, e.g. 270 pixels on a 1080-pixel screen, so a 540x540 preset becomes
     * 270x270; the preset itself stays at full size.
     */
    private void initListView(final List<Bitmap> bitmapList) {
        mIdHorListview.setAdapter(new MyAdapter(bitmapList));
        //绑定点击监听事件
        mIdHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bitmap bitmap = zoomImg(bitmapList.get(position), mScreenWidth / 4);
                mIdMyView.setModelBitmap(StickEnum.Bitmap, bitmap);
                mMarkMain.setBackgroundColor(Color.WHITE);
            }

        });
    }

    /**
     * Adapter over the preset bitmaps: one cell per bitmap, each a newly inflated icon view
     * showing the bitmap as it is.
     */
    private class MyAdapter extends BaseAdapter {
        private List<Bitmap> mList;

        public MyAdapter(List<Bitmap> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View inflate = View.inflate(YYActivityStick.this, R.layout._stick_item_hor_icon, null);
            ImageView img = inflate.findViewById(R.id.id_icon);
            img.setImageBitmap(mList.get(position));
            return inflate;
        }
    }

    /**
     * Same uniform width scaling as zoomImgWidth, used here for stickers: the given value is the
     * result width, and the height follows by the same factor.
     */
    public static Bitmap zoomImg(Bitmap bitmap, int screenWidht) {
        // 获得图片的宽，高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = screenWidht / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);
        return newbm;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_undo) {
            mIdMyView.undo();
        } else if (id == R.id.id_redo) {
            mIdMyView.redo();
        } else if (id == R.id.id_add) {
            // Album sticker: after storage access is granted, one image is picked and placed at
            // half the screen width, e.g. 540 pixels wide on a 1080-pixel screen.
            YYPerUtils.sdMI(YYActivityStick.this, "选择本地图片需要申请存储权限哦", new OnPerListener() {
                @Override
                public void result(boolean success, String msg) {
                    if (success) {
                        YYChoseSDK.getInstance(YYActivityStick.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                            @Override
                            public void onResult(ArrayList<Photo> list, boolean original) {
                                Bitmap bitmapTmp = BitmapFactory.decodeFile(list.get(0).path);
                                // A file that does not decode leaves the page as it was.
                                if (bitmapTmp == null) {
                                    return;
                                }
                                Bitmap bitmap = zoomImg(bitmapTmp, mScreenWidth / 2);
                                mIdMyView.setModelBitmap(StickEnum.Bitmap, bitmap);
                                mMarkMain.setBackgroundColor(Color.WHITE);

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        } else if (id == R.id.id_clear) {
            mIdMyView.clear();
        } else if (id == R.id.id_bg) {
            // Album background: the picked image is scaled to the screen width and stored in
            // YYStickViewSDK.mBitmap before it is shown, so the shared field tracks the current
            // background.
            YYPerUtils.sdMI(YYActivityStick.this, "选择本地图片需要申请存储权限哦", new OnPerListener() {
                @Override
                public void result(boolean success, String msg) {
                    if (success) {
                        YYChoseSDK.getInstance(YYActivityStick.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                            @Override
                            public void onResult(ArrayList<Photo> list, boolean original) {
                                Bitmap bitmapTmp = BitmapFactory.decodeFile(list.get(0).path);
                                // A file that does not decode leaves the page as it was.
                                if (bitmapTmp == null) {
                                    return;
                                }
                                YYStickViewSDK.mBitmap = zoomImgWidth(bitmapTmp, mScreenWidth);
                                mIdMyView.setBgBitmap(YYStickViewSDK.mBitmap);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        } else if (id == R.id.id_close) {
            // Close reports failure with no bitmap, then finishes; with no listener set, it only
            // finishes.
            if (YYStickViewSDK.mOnMarkListener != null) {
                YYStickViewSDK.mOnMarkListener.result(false, null);
            }
            finish();
        } else if (id == R.id.id_save) {
            // Save hands the view's composed bitmap to the listener with success true, then
            // finishes.
            Bitmap bitmap = mIdMyView.getBitmap();
            if (YYStickViewSDK.mOnMarkListener != null) {
                YYStickViewSDK.mOnMarkListener.result(true, bitmap);
            }
            finish();
        }
    }

    /**
     * Builds a 14-digit local timestamp string, year through second with no separators, using a
     * fresh formatter on each call.
     */
    public String createID() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
