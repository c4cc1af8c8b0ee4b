/*
 * Runs the app's home screen, which has a side drawer of settings rows, a grid of tool tiles built
 * from every ToolEnum constant, and a grid of saved images read from DrawBeanSqlUtil. The two
 * picture tools ask for storage permission, let the user pick an image, pass its bitmap to an
 * editor SDK, then save the edited bitmap to an app file, add a DrawBean record and rebuild the
 * image grid, sometimes after an ad. The image grid is rebuilt in onResume, after each save, and
 * whenever a ChangDrawBean event is delivered on the main thread, so what it shows always comes
 * from a fresh searchAll. onCreate has to call initView before anything else touches a view field.
 */
package com.rensalia.sdgetsign.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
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
import com.rensalia.sdgetsign.AD.ADSDK;
import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Bean.ChangDrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.R;
import com.rensalia.sdgetsign.Sign.SquareLayout;
import com.rensalia.sdgetsign.Sign.ToolEnum;
import com.rensalia.sdgetsign.StickView.SDK.YYStickViewSDK;
import com.rensalia.sdgetsign.Util.ActivityUtil;
import com.rensalia.sdgetsign.Util.DataUtil;
import com.rensalia.sdgetsign.Util.DebugUtli;
import com.rensalia.sdgetsign.Util.ImgUtil;
import com.rensalia.sdgetsign.Util.LayoutDialogUtil;
import com.rensalia.sdgetsign.Util.PhoneUtil;
import com.rensalia.sdgetsign.Util.RandomUtil;
import com.rensalia.sdgetsign.Util.TimeUtils;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.View.MyNameDetailView;
import com.youyi.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.youyi.yyviewsdklibrary.YYSDK;
import com.youyi.yywaterimgviewlibrary.SDK.YYWaterViewSDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Clicks on the top-left icon, the settings icon and the exit text go through onClick below, while
 * each drawer row and grid cell installs its own listener.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    private ImageView mTopLeft;
    private MyNameDetailView mIdBtQuetion;
    private MyNameDetailView mIdBtUpdate;
    private MyNameDetailView mIdBtShare;
    private TextView mIdBtExit;
    private LinearLayout mIdLeft;
    private DrawerLayout mIdDrawlayout;
    private ImageView mTopSetting;
    /**
     * Shared by the privacy and service rows, and each of their clicks replaces it with a newly
     * built Intent before starting the web page.
     */
    private Intent mIntent;
    private RoundedImageView mIdLogo;
    private MyNameDetailView mIdBtPrivate;
    private MyNameDetailView mIdBtServer;
    private LinearLayout mIdEmptyLayout;
    private GridView mIdListview;
    private GridView mIdMenuGridview;
    /**
     * Holds ToolEnum.values(), so the menu grid lists every constant in declaration order.
     */
    private ToolEnum[] mToolEnums;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_main);
        // Must come first, because setDetail, showMenu and the logo listener below all use fields
        // that initView assigns, and they would be null without it.
        initView();
        mIdBtUpdate.setDetail("当前版本：" + PhoneUtil.getAPPVersion());
        initFirstData();
        // The guard matters because EventBus throws if the same subscriber is registered twice;
        // onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // In non-debug builds the fixed string is passed to YYSDK's check, and if the check
        // returns false the app is told to exit through MyApp.
        if (!DebugUtli.isDebugVersion(MyApp.getContext())) {
            String key = "9d5ddd757beddc6a3d680203ecb97ad3";
            if (!YYSDK.getInstance().isRightSignString(key)) {
                MyApp.getInstance().exit();
            }
        }
        showMenu();
        // Debug builds only: a long press on the drawer logo opens sdgetsignDevActivity001, and
        // returning true consumes the press.
        if (DebugUtli.isDebugVersion(MyApp.getContext())) {
            mIdLogo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ActivityUtil.skipActivity(MainActivity.this, sdgetsignDevActivity001.class);
                    return true;
                }
            });
        }
    }

    /**
     * Fills the tool grid with one MenuAdapter cell per ToolEnum constant; it relies on initView
     * having assigned mIdMenuGridview.
     */
    private void showMenu() {
        mToolEnums = ToolEnum.values();
        mIdMenuGridview.setAdapter(new MenuAdapter(Arrays.asList(mToolEnums)));
    }

    /**
     * Runs the sticker flow: request storage permission, pick a photo, decode it, let
     * YYStickViewSDK edit it, then save and list the result. If permission is refused or the
     * picker is cancelled, nothing happens.
     */
    private void choseFile() {
        String msg = "选择本地图片需要申请存储权限哦";
        YYPerUtils.sdMI(this, msg, new OnPerListener() {
            @Override
            public void result(boolean isSuccess, String tag) {
                if (isSuccess) {
                    YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                        @Override
                        public void onResult(final ArrayList<Photo> select, boolean isOriginal) {
                            // Only the first selected photo's path is read; the rest of the list
                            // is ignored.
                            String path = select.get(0).path;
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            YYStickViewSDK.getInstance().addMark(MainActivity.this, bitmap, null, new YYStickViewSDK.OnMarkListener() {
                                @Override
                                public void result(boolean isSuccess, Bitmap bitMap) {
                                    if (isSuccess) {
                                        // The edited bitmap is written under a name from
                                        // TimeUtils.createID(), and the returned path is what gets
                                        // announced through noticSystem and stored in the new
                                        // DrawBean.
                                        String imgPath = ImgUtil.saveBitmpToAPPFile(bitMap, TimeUtils.createID());
                                        ImgUtil.noticSystem(imgPath);
                                        DrawBeanSqlUtil.getInstance().add(new DrawBean(null, imgPath, imgPath, imgPath, "png"));
                                        // When ADSDK.mIsGDT is set the grid refreshes straight
                                        // away; otherwise an ad is shown only when the random draw
                                        // returns 2, and the grid refreshes once the ad listener
                                        // reports back, whatever isFinish is.
                                        if (ADSDK.mIsGDT) {
                                            showListView();
                                        } else {
                                            int randomNum = RandomUtil.getRandomNum(1, 3);
                                            if (randomNum == 2) {
                                                ADSDK.getInstance().showAD(MainActivity.this, false, new ADSDK.OnADFinishListener() {
                                                    @Override
                                                    public void result(boolean isFinish) {
                                                        showListView();
                                                    }
                                                });
                                            } else {
                                                showListView();
                                            }
                                        }
                                    }
                                }
                            });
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
     * Same permission and picker steps as choseFile, but the chosen path goes to resloveImg, which
     * decodes the file itself and stops if decoding fails.
     */
    private void addPngWaterMark() {
        String msg = "选择本地图片需要申请存储权限哦";
        YYPerUtils.sdMI(this, msg, new OnPerListener() {
            @Override
            public void result(boolean isSuccess, String tag) {
                if (isSuccess) {
                    YYChoseSDK.getInstance(MainActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                        @Override
                        public void onResult(final ArrayList<Photo> select, boolean isOriginal) {
                            String path = select.get(0).path;
                            resloveImg(path);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
    }

    private void initFirstData() {
        boolean fisrtData = DataUtil.getFisrtData(this);
        if (fisrtData) {
            DataUtil.setFisrtData(this, false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        showListView();
    }

    /**
     * Looks up every view the activity keeps and wires the drawer rows. onClick only receives the
     * exit text, the top-left icon and the settings icon; the menu grid is assigned last, so
     * showMenu must not run before this returns.
     */
    private void initView() {
        mTopLeft = findViewById(R.id.top_left);


        mIdBtQuetion = findViewById(R.id.id_bt_quetion);
        mIdBtUpdate = findViewById(R.id.id_bt_update);
        mIdBtShare = findViewById(R.id.id_bt_share);
        mIdBtExit = findViewById(R.id.id_bt_exit);
        mIdLeft = findViewById(R.id.id_left);
        mIdDrawlayout = findViewById(R.id.id_drawlayout);
        mTopSetting = findViewById(R.id.top_setting);
        mIdLogo = findViewById(R.id.id_logo);
        mIdBtPrivate = findViewById(R.id.id_bt_private);
        mIdBtServer = findViewById(R.id.id_bt_server);
        mIdEmptyLayout = findViewById(R.id.id_empty_layout);
        mIdListview = findViewById(R.id.id_listview);
        mIdBtExit.setOnClickListener(this);
        mTopLeft.setOnClickListener(this);

        mTopSetting.setOnClickListener(this);
        mIdBtPrivate.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Opens the privacy page in WebViewActivity, which reads the "title" and "url"
                // extras; the address is built from ADSDK.HOST.
                mIntent = new Intent(MainActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "《隐私政策》");
                mIntent.putExtra("url", ADSDK.HOST + "/private.html");
                startActivity(mIntent);
            }

            @Override
            public void onChecked(boolean checked) {

            }
        });
        mIdBtServer.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                mIntent = new Intent(MainActivity.this, WebViewActivity.class);
                mIntent.putExtra("title", "《服务协议》");
                mIntent.putExtra("url", ADSDK.HOST + "/server.html");
                startActivity(mIntent);
            }

            @Override
            public void onChecked(boolean checked) {

            }
        });
        mIdBtUpdate.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                try {
                    // Targets the store page for this app's own package. If no installed app
                    // handles the market scheme, startActivity throws ActivityNotFoundException,
                    // which the catch turns into an error toast.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.err("搜索失败");
                }
            }

            @Override
            public void onChecked(boolean checked) {

            }
        });
        mIdBtQuetion.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                sendMail();
            }

            @Override
            public void onChecked(boolean checked) {

            }
        });
        mIdBtShare.setOnItemClickListener(new MyNameDetailView.onItemClickListener() {
            @Override
            public void onItemClick(View view) {
                shareapk();
            }

            @Override
            public void onChecked(boolean checked) {

            }
        });


        mIdMenuGridview = findViewById(R.id.id_menu_gridview);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, so any view without a matching case does
        // nothing.
        switch (v.getId()) {
            case R.id.top_left:
                mIdDrawlayout.openDrawer(Gravity.START);
                break;

            case R.id.top_setting:
                // Index 0 clears all stored images and index 1 exits; the onSelect switch below
                // depends on this order.
                String[] items = new String[]{"清空数据", "退出系统"};
                YYSDK.getInstance().showPopup(this, items, null, v, new OnSelectListener() {
                    @Override
                    public void onSelect(int index, String item) {
                        switch (index) {
                            case 0:
                                List<DrawBean> list = DrawBeanSqlUtil.getInstance().searchAll();
                                // With no records, only a warning is shown, and the confirm dialog
                                // never opens.
                                if (list.size() == 0) {
                                    ToastUtil.warning("请先添加内容");
                                    return;
                                }
                                LayoutDialogUtil.showSureDialog(MainActivity.this, "温馨提示", "清空后将无法恢复，您确定要清空么？", true, true, "取消", "确定清空", new LayoutDialogUtil.OnResultClickListener() {
                                    @Override
                                    public void result(boolean isSure) {
                                        // Records are deleted only when the user confirms; a
                                        // cancel leaves the database as it was.
                                        if (isSure) {
                                            DrawBeanSqlUtil.getInstance().delAll();
                                        }
                                    }
                                });

                                break;
                            case 1:
                                MyApp.getInstance().exit();
                                break;
                            default:
                                break;

                        }
                    }
                });
                break;
            // The exit text quits the app the same way as the popup's second item.
            case R.id.id_bt_exit:
                MyApp.getInstance().exit();

            default:
                break;
        }
    }

    private Bitmap correctBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int exifOrientation = getExifOrientation(path);
        if (exifOrientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(exifOrientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static int getExifOrientation(String path) {
        int degree = 0;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException ex) {
            exif = null;
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                    default:
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Decodes the picked image and opens YYWaterViewSDK's watermark editor on it. A successful
     * edit is saved, recorded and listed the same way as in choseFile, but with an extra condition
     * before any ad.
     */
    private void resloveImg(String img) {
        Bitmap bitmap = BitmapFactory.decodeFile(img);
        // A file that does not decode opens no editor.
        if (bitmap == null) {
            return;
        }
        YYWaterViewSDK.getInstance().startMarkByBitmap(MainActivity.this, bitmap, new YYWaterViewSDK.OnMarkListener() {
            @Override
            public void result(boolean isSuccess, Bitmap bmp) {
                if (isSuccess) {
                    // The saved path becomes the DrawBean's stored path, so the image grid loads
                    // exactly this file.
                    String imgPath = ImgUtil.saveBitmpToAPPFile(bmp, TimeUtils.createID());
                    ImgUtil.noticSystem(imgPath);
                    DrawBeanSqlUtil.getInstance().add(new DrawBean(null, imgPath, imgPath, imgPath, "png"));
                    if (ADSDK.mIsGDT) {
                        showListView();
                    } else {
                        // The count already includes the record just added, so the first image
                        // ever saved (size 1) refreshes at once with no ad, and from the second
                        // save on (size 2 or more) the random draw can show one.
                        List<DrawBean> list = DrawBeanSqlUtil.getInstance().searchAll();
                        if (list.size() > 1) {
                            int randomNum = RandomUtil.getRandomNum(1, 3);
                            if (randomNum == 2) {
                                ADSDK.getInstance().showAD(MainActivity.this, false, new ADSDK.OnADFinishListener() {
                                    @Override
                                    public void result(boolean isFinish) {
                                        showListView();
                                    }
                                });
                            } else {
                                showListView();
                            }
                        } else {
                            showListView();
                        }
                    }


                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity stops receiving
        // ChangDrawBean events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /**
     * Opens an email draft for feedback. If no app can take it, the exception is caught and a
     * warning toast built from a string resource is shown.
     */
    private void sendMail() {
        try {
            // ACTION_SENDTO with mailto data limits the handlers to mail apps.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The body lists the device brand, model and Android version, the value from
            // PhoneUtil.getIMEI, and a closing resource string, one item per line.
            String text = getString(R.string.pbb) + PhoneUtil.getBrand() + "\n"
                    + getString(R.string.pdn) + PhoneUtil.getModel()
                    + "\n【手机版本】: Android" + PhoneUtil.getSystemVersion()
                    + "\n【用户信息】:" + PhoneUtil.getIMEI(MyApp.getContext())
                    + "\n" + getString(R.string.qsn);
            intent.setData(Uri.parse("mailto:feedback@mail.example"));
            // The subject is a resource string followed by the versionName from getVersion.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bmd) + getVersion());
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.warning(getString(R.string.pnsp));
            e.printStackTrace();
        }
    }


    /**
     * Binds the list exactly as passed in, which showListView has already reversed, so position 0
     * is the most recently stored record.
     */
    private class NoteAdapter extends BaseAdapter {
        List<DrawBean> mList;

        public NoteAdapter(List<DrawBean> list) {
            mList = list;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = View.inflate(MainActivity.this, R.layout.item_mark, null);
            RoundedImageView idImg = view.findViewById(R.id.id_img);
            DrawBean drawBean = mList.get(position);
            // Memory and disk caching are both turned off, so every bind decodes the file at
            // getImgPath from disk rather than reusing an earlier copy.
            Glide.with(MyApp.getContext()).load(drawBean.getImgPath()).apply(new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter()).into(idImg);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the index in the reversed list, not the record or its path, to
                    // ImgPreActivity.
                    Intent mIntent = new Intent(MainActivity.this, ImgPreActivity.class);
                    mIntent.putExtra("position", position);
                    startActivity(mIntent);
                }
            });
            return view;
        }
    }

    //获取版本号
    private String getVersion() {
        // Stays empty if the package lookup throws, so the mail subject then holds only the
        // resource text.
        String version = "";
        try {
            String pkName = getPackageName();
            PackageManager pakMgr = getPackageManager();
            PackageInfo info = pakMgr.getPackageInfo(pkName, 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Shares a plain-text store address for this app, and the chooser lets the user pick the
     * target app.
     */
    private void shareapk() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // The message text is a fixed web address with this app's package name appended as the
        // last query value.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "https://sj.qq.com/myapp/detail.htm?apkName="
                        + getPackageName());
        shareIntent.setType("text/plain");
        // 设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }


    /**
     * Runs on the main thread because showListView changes view visibility and adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChangDrawBean bean) {
        showListView();
    }

    /**
     * Rebuilds the grid from the database. The list is reversed, so the last stored record shows
     * first. An empty result shows the placeholder over an emptied grid.
     */
    private void showListView() {
        List<DrawBean> list = DrawBeanSqlUtil.getInstance().searchAll();
        if (list.size() > 0) {
            Collections.reverse(list);
            mIdEmptyLayout.setVisibility(View.GONE);
        } else {
            mIdEmptyLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is set on every call instead of the old one being notified, so the grid
        // always matches the latest query.
        mIdListview.setAdapter(new NoteAdapter(list));
    }


    /**
     * Builds one tile per ToolEnum constant, showing its getName text and getImg image.
     */
    private class MenuAdapter extends BaseAdapter {
        private List<ToolEnum> mList;

        public MenuAdapter(List<ToolEnum> list) {
            mList = list;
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
            View view = View.inflate(MainActivity.this, R.layout.item_menu, null);
            final SquareLayout idSquare = view.findViewById(R.id.id_square);
            TextView idName = view.findViewById(R.id.id_name);
            ImageView idImg = view.findViewById(R.id.id_img);

            final ToolEnum toolEnum = mList.get(position);
            idName.setText(toolEnum.getName());
            Glide.with(MainActivity.this).load(toolEnum.getImg()).into(idImg);
            idSquare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // GetSign and GetGon are handed to MyApp, FileSign starts the sticker flow and
                    // AddWater the watermark flow; any other constant does nothing on click.
                    switch (toolEnum) {
                        case GetSign:
                            MyApp.getInstance().addSignMehtod(MainActivity.this);
                            break;
                        case GetGon:
                            MyApp.getInstance().addGonMehtod(MainActivity.this);
                            break;
                        case FileSign:
                            choseFile();
                            break;
                        case AddWater:
                            addPngWaterMark();
                            break;
                    }
                }
            });

            return view;
        }
    }

}
