/*
 * Hosts a signing screen where a signature or seal image is placed over a page, and the composed
 * result is handed back through YYStickViewSDK.mOnMarkListener. onCreate reads shared static state
 * from YYStickViewSDK: a preset signature bitmap, if set, becomes the placed image, and a
 * background bitmap, if set, is widened to the screen. With no background, a blank page sized from
 * intent extras is used instead. The image to place can also come from stored signature and seal
 * records, shown in two grids of a bottom dialog, or from the photo album, and each of these paths
 * scales it to a third of its width before handing it to MyDrawViewPlus. Save or close reports to
 * the listener and finishes.
 */
package com.rensalia.sdgetsign.StickView.SDK;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.R;
import com.rensalia.sdgetsign.StickView.Core.Enum.StickEnum;
import com.rensalia.sdgetsign.StickView.Core.MyDrawViewPlus;
import com.rensalia.sdgetsign.StickView.Core.MyZoomLayout;
import com.rensalia.sdgetsign.Util.LayoutDialogUtil;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.youyi.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.youyi.yyviewsdklibrary.YYSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Drawing and button state all live on this one activity; the view fields are filled by initView
 * and must be set before init and the rest of onCreate use them.
 */
public class YYActivityAddSign extends AppCompatActivity implements View.OnClickListener {

    private ImageView mIdUndo;
    private ImageView mIdRedo;
    private MyDrawViewPlus mIdMyView;
    private MyZoomLayout mIdZoomLayout;
    private ImageView mIdClear;
    private LinearLayout mMarkMain;
    private ImageView mIdClose;
    private ImageView mIdSave;
    private ImageView mIdAdd;
    /**
     * Display width in pixels, read once in onCreate; it is the target width for the background
     * bitmap.
     */
    private int mScreenWidth;
    private int mColor;
    /**
     * Placeholder button shown while no image is placed; it is hidden once a signature or photo is
     * placed and shown again by clear.
     */
    private LinearLayout mBtAddSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._stick_activity_sign);
        mScreenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // initView must run before init, since init and the remaining onCreate steps use the view
        // fields it fills.
        initView();
        init();

        // Takes the first declared StickEnum constant; the signature branch runs only when that
        // constant is Bitmap, otherwise the view is just switched to that mode with no image.
        StickEnum mode = StickEnum.values()[0];

        if (mode.equals(StickEnum.Bitmap)) {
            if (YYStickViewSDK.mBitmapSign != null) {
                mBtAddSign.setVisibility(View.GONE);
                // The signature is placed as a copy at one third of its width, with the aspect
                // ratio kept. For example, 900x300 becomes 300x100. The shared bitmap stays as it
                // was given, so reopening the screen places it at the same size.
                mIdMyView.setModelBitmap(mode, zoomImg(YYStickViewSDK.mBitmapSign, YYStickViewSDK.mBitmapSign.getWidth() / 3));
                mMarkMain.setBackgroundColor(Color.WHITE);
            } else {
                mBtAddSign.setVisibility(View.VISIBLE);
                // No preset signature: the view is in bitmap mode with nothing placed, and the
                // placeholder button stays visible so one can be added.
                mIdMyView.setModelBitmap(mode, null);
            }

        } else {
            mIdMyView.setModel(mode);
        }
        if (YYStickViewSDK.mBitmap != null) {
            // The shared background is replaced by a copy scaled to the screen width, so later
            // readers of YYStickViewSDK.mBitmap get the scaled copy; e.g. a 720x960 image on a
            // 1080-pixel screen becomes 1080x1440.
            YYStickViewSDK.mBitmap = zoomImgWidth(YYStickViewSDK.mBitmap, mScreenWidth);
            mIdMyView.setBgBitmap(YYStickViewSDK.mBitmap);
            mMarkMain.setBackgroundColor(Color.WHITE);
        } else {
            // With no background, the page size comes from the extras keyed "widht" and "height",
            // each defaulting to 500 pixels; the gray surround sets the white page apart.
            int widht = getIntent().getIntExtra("widht", 500);
            int height = getIntent().getIntExtra("height", 500);
            mIdMyView.setPageSize(widht, height);
            mMarkMain.setBackgroundColor(Color.GRAY);
            mIdMyView.setBackgroundColor(Color.WHITE);
            mIdMyView.setModel(StickEnum.Bitmap);
        }
    }


    /**
     * Scales a bitmap uniformly so its width equals the given width, keeping the aspect ratio, and
     * returns the result of createBitmap with filtering on. The same factor applies to both axes,
     * so a 2000x1000 image fitted to 1000 gives factor 0.5 and a 1000x500 result. It computes the
     * same as zoomImg; here it fits backgrounds to the screen.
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
     * Links the drawing view to its zoom container and reads its stroke width and color; it must
     * run after initView has found both views.
     */
    private void init() {
        mIdMyView.setZoomLayout(mIdZoomLayout);
        mIdMyView.getStrokeWidth(this);
        mColor = mIdMyView.getColor(this);
    }

    /**
     * Finds every view from the layout and routes all button clicks to onClick; the toolbar add
     * button and the placeholder button both lead to addSignImg.
     */
    private void initView() {
        mIdUndo = findViewById(R.id.id_undo);
        mIdRedo = findViewById(R.id.id_redo);
        mIdMyView = findViewById(R.id.id_my_view);
        mIdZoomLayout = findViewById(R.id.id_zoom_layout);
        mIdClear = findViewById(R.id.id_clear);
        mMarkMain = findViewById(R.id.mark_main);
        mIdClose = findViewById(R.id.id_close);
        mIdSave = findViewById(R.id.id_save);
        mIdAdd = findViewById(R.id.id_add);
        mBtAddSign = findViewById(R.id.bt_add_sign);

        mIdUndo.setOnClickListener(this);
        mIdRedo.setOnClickListener(this);
        mIdClear.setOnClickListener(this);
        mIdClose.setOnClickListener(this);
        mIdSave.setOnClickListener(this);
        mIdAdd.setOnClickListener(this);
        mBtAddSign.setOnClickListener(this);
    }



    /**
     * Scales a bitmap so its width becomes the given value, with the height following by the same
     * factor. Callers here pass a third of the bitmap's own width, so a 900x300 image becomes
     * 300x100 (factor 300/900). The input bitmap itself is not modified.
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
        // Dispatches on the clicked view id; any id not listed here does nothing.
        int id = v.getId();
        if (id == R.id.id_undo) {
            mIdMyView.undo();
        } else if (id == R.id.id_redo) {
            mIdMyView.redo();
        } else if (id == R.id.id_add) {
            addSignImg();
        } else if (id == R.id.id_clear) {
            mIdMyView.clear();
            // Clearing removes the placed image, so the placeholder button returns.
            mBtAddSign.setVisibility(View.VISIBLE);
        } else if (id == R.id.bt_add_sign) {
            addSignImg();
        } else if (id == R.id.id_close) {
            // Close reports a cancelled result with no bitmap before finishing; with no listener
            // set, the screen just closes.
            if (YYStickViewSDK.mOnMarkListener != null) {
                YYStickViewSDK.mOnMarkListener.result(false, null);
            }
            finish();
        } else if (id == R.id.id_save) {
            // Save takes the composed page from the drawing view and passes it on with success
            // true, then finishes.
            Bitmap bitmap = mIdMyView.getBitmap();
            if (YYStickViewSDK.mOnMarkListener != null) {
                YYStickViewSDK.mOnMarkListener.result(true, bitmap);
            }
            finish();
        }
    }

    /**
     * The dialog opened by addSignDialog, kept as a field so the grid cells' click handlers can
     * dismiss it; it is null until that dialog is first opened.
     */
    private Dialog mBottomDailog;

    /**
     * Offers two sources in a bottom menu: index 0 opens the stored signature and seal dialog,
     * index 1 the album picker; any other index does nothing.
     */
    private void addSignImg() {
        String[] items = {
                "从签名图片选择",
                "从手机相册选择"
        };
        YYSDK.getInstance().showBottomListMenu(this, null, items, new OnSelectListener() {
            @Override
            public void onSelect(int position, String item) {
                switch (position) {
                    case 0:
                        addSignDialog();
                        break;
                    case 1:
                        addByPhoto();
                        break;
                }
            }
        });
    }

    private void addSignDialog() {
        // The handlers read this field when clicked, so reassigning it here makes them dismiss the
        // newest dialog.
        mBottomDailog = LayoutDialogUtil.createBottomDailog(this, R.layout.dialog_chose_sign);
        GridView idGridviewSign = mBottomDailog.findViewById(R.id.id_gridview_sign);
        GridView idGridviewGon = mBottomDailog.findViewById(R.id.id_gridview_gon);

        // Stored records are split by type: "sign" rows fill the upper grid and "gon" rows the
        // lower one, and each grid adds an extra cell at its end.
        List<DrawBean> drawBeanSigns = DrawBeanSqlUtil.getInstance().searchByType("sign");
        List<DrawBean> drawBeanGons = DrawBeanSqlUtil.getInstance().searchByType("gon");

        SignAdapter signAdapter = new SignAdapter(drawBeanSigns);
        GonAdapter gonAdapter = new GonAdapter(drawBeanGons);

        idGridviewSign.setAdapter(signAdapter);
        idGridviewGon.setAdapter(gonAdapter);

        TextView btCancel = mBottomDailog.findViewById(R.id.id_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDailog.dismiss();
            }
        });

    }

    /**
     * Storage access is requested first; only when it is granted does the album picker open for a
     * single image. A denied request or a cancelled pick changes nothing.
     */
    private void addByPhoto() {
        YYPerUtils.sdMI(this, "选择本地图片需要申请存储权限哦", new OnPerListener() {
            @Override
            public void result(boolean success, String msg) {
                if (success) {
                    YYChoseSDK.getInstance(YYActivityAddSign.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                        @Override
                        public void onResult(ArrayList<Photo> list, boolean original) {
                            // Only the first chosen photo is used, since the picker asks for one
                            // image. A file that does not decode leaves the page as it was.
                            Bitmap bitmapTmp = BitmapFactory.decodeFile(list.get(0).path);
                            if (bitmapTmp == null) {
                                return;
                            }
                            mBtAddSign.setVisibility(View.GONE);
                            // Same third-of-width scaling as for stored signatures: a 1200x600
                            // photo is placed as 400x200.
                            bitmapTmp = zoomImg(bitmapTmp, bitmapTmp.getWidth() / 3);
                            mIdMyView.setModelBitmap(StickEnum.Bitmap, bitmapTmp);
                            mMarkMain.setBackgroundColor(Color.WHITE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the current local time as 14 digits, year through second run together with no
     * separators, using a new formatter on each call.
     */
    public String createID() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Grid adapter for stored signatures: one cell per record plus a final add cell. With two
     * records the count is 3; positions 0 and 1 show images and position 2 is the add cell.
     */
    private class SignAdapter extends BaseAdapter {
        private List<DrawBean> mList;

        public SignAdapter(List<DrawBean> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size() + 1;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call; convertView is not reused.
            View inflate = View.inflate(YYActivityAddSign.this, R.layout.item_chose_sign, null);
            RoundedImageView idImg = inflate.findViewById(R.id.id_img);
            LinearLayout llAdd = inflate.findViewById(R.id.id_add_layout);
            // The position one past the last record is the add cell; its click closes the dialog
            // and hands over to MyApp.addSignMehtod.
            if (position == mList.size()) {
                llAdd.setVisibility(View.VISIBLE);
                idImg.setVisibility(View.GONE);
                llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomDailog.dismiss();
                        MyApp.getInstance().addSignMehtod(YYActivityAddSign.this);
                    }
                });

            } else {
                llAdd.setVisibility(View.GONE);
                idImg.setVisibility(View.VISIBLE);
                final DrawBean drawBean = mList.get(position);
                // Memory and disk caching are both skipped, so each bind loads the file at the
                // stored path as it is at that moment.
                Glide.with(MyApp.getContext()).load(drawBean.getImgPath()).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter()).into(idImg);

                inflate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog closes before decoding, so it is gone even when the file
                        // cannot be read.
                        mBottomDailog.dismiss();
                        Bitmap bitmapTmp = BitmapFactory.decodeFile(drawBean.getImgPath());
                        // A stored file that is gone or unreadable leaves the page as it was.
                        if (bitmapTmp == null) {
                            return;
                        }
                        mBtAddSign.setVisibility(View.GONE);
                        // Scaled to a third of its width before placing, as with a preset
                        // signature.
                        bitmapTmp = zoomImg(bitmapTmp, bitmapTmp.getWidth() / 3);
                        mIdMyView.setModelBitmap(StickEnum.Bitmap, bitmapTmp);
                        mMarkMain.setBackgroundColor(Color.WHITE);
                    }
                });
            }
            return inflate;
        }
    }


    /**
     * Grid adapter for stored seals of type "gon", laid out like SignAdapter: a cell per record
     * plus an add cell at the end, whose click goes to MyApp.addGonMehtod.
     */
    private class GonAdapter extends BaseAdapter {
        private List<DrawBean> mList;

        public GonAdapter(List<DrawBean> list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size() + 1;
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
            // Inflates a new cell from the seal item layout on every call.
            View inflate = View.inflate(YYActivityAddSign.this, R.layout.item_chose_gon, null);
            final RoundedImageView idImg = inflate.findViewById(R.id.id_img);
            LinearLayout llAdd = inflate.findViewById(R.id.id_add_layout);
            if (position == mList.size()) {
                llAdd.setVisibility(View.VISIBLE);
                idImg.setVisibility(View.GONE);
                llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomDailog.dismiss();
                        MyApp.getInstance().addGonMehtod(YYActivityAddSign.this);
                    }
                });

            } else {
                llAdd.setVisibility(View.GONE);
                idImg.setVisibility(View.VISIBLE);
                final DrawBean drawBean = mList.get(position);
                Glide.with(MyApp.getContext()).load(drawBean.getImgPath()).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter()).into(idImg);

                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBottomDailog.dismiss();
                        // The full image is decoded from the stored path only when tapped; the
                        // thumbnail that Glide loaded is not reused.
                        Bitmap bitmapTmp = BitmapFactory.decodeFile(drawBean.getImgPath());
                        // A stored file that is gone or unreadable leaves the page as it was.
                        if (bitmapTmp == null) {
                            return;
                        }
                        mBtAddSign.setVisibility(View.GONE);
                        // Placed as a copy a third of the original width, e.g. 600x600 becomes
                        // 200x200.
                        bitmapTmp = zoomImg(bitmapTmp, bitmapTmp.getWidth() / 3);
                        mIdMyView.setModelBitmap(StickEnum.Bitmap, bitmapTmp);
                        mMarkMain.setBackgroundColor(Color.WHITE);

                    }
                });
            }
            return inflate;
        }
    }
}
