/*
 * Lets the user page through every stored drawing image and act on the one on screen: delete it,
 * rotate it, share it or copy it to the system gallery. showViewPager loads all DrawBeans and
 * builds one ImgFragment per bean. It also sets mPosition, mDrawBean and mImgFragment to the
 * current page, and the page listener keeps them up to date as the user swipes. Each button reads
 * that shared state, and delete and rotate call showViewPager again so the pages are rebuilt from
 * the stored records. Image pages call showBottom to toggle the top and bottom bars.
 */
package com.rensalia.sdgetsign.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.Bean.SQL.DrawBeanSqlUtil;
import com.rensalia.sdgetsign.R;
import com.rensalia.sdgetsign.Sign.ViewPagerFixed;
import com.rensalia.sdgetsign.Util.ImgUtil;
import com.rensalia.sdgetsign.Util.StateBarUtil;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgPreActivity extends BaseActivity implements View.OnClickListener {
    private List<DrawBean>        mDrawBeanList;
    LinearLayout mIdRemain;
    ImageView    mIdBack;
    TextView     mIdPath;
    TextView     mIdPositonNow;
    LinearLayout mIdTopLayout;
    ViewPagerFixed mIdViewPager;
    ImageView    mIdShare;
    ImageView    mIdEdit;
    ImageView    mIdRotate;
    ImageView    mIdDel;
    LinearLayout mIdBottomLayout;
    private ImageView mIdSave;

    private ArrayList<Fragment> mFragmentArrayList;
    /**
     * Index into mDrawBeanList of the page on screen; it starts from the launching intent's
     * "position" extra and follows swipes.
     */
    private int                     mPosition;
    private ImgFragment             mImgFragment;
    /**
     * Bean of the page on screen, used by rotate and share.
     */
    private DrawBean                mDrawBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_pre);
        initView();
        StateBarUtil.immersive(this);
        StateBarUtil.setPadding(this, mIdRemain);
        // Defaults to 0, the first image, when the extra is missing.
        mPosition = getIntent().getIntExtra("position",0);

        showViewPager();


    }

    private void showViewPager() {
        // Records are read again on every call, so a rebuild reflects deletes and rewritten files.
        mDrawBeanList = DrawBeanSqlUtil.getInstance().searchAllRangeDes();
        // With nothing left to show, the screen closes instead of building an empty pager.
        if(mDrawBeanList.size()==0){
            finish();
            return;
        }
        mFragmentArrayList = new ArrayList<>();
        mIdPath.setText(mDrawBeanList.get(mPosition).getImgPath());
        // The counter is one-based: mPosition 2 in a list of 5 reads "(3/5)".
        mIdPositonNow.setText("(" + (mPosition + 1) + "/" + mDrawBeanList.size() + ")");
        mDrawBean = mDrawBeanList.get(mPosition);
        for (DrawBean drawBean : mDrawBeanList) {
            mFragmentArrayList.add(new ImgFragment(this, drawBean));
        }
        // A new adapter on each call discards the old pages, so a rotated file is decoded again.
        mIdViewPager.setAdapter(new MyPagerAdpater(getSupportFragmentManager(), mFragmentArrayList));

        mIdViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the shared page state in step with the swipe, so the toolbar buttons act
                // on the visible image.
                mPosition = position;
                mImgFragment = (ImgFragment)mFragmentArrayList.get(position);
                mDrawBean = mDrawBeanList.get(position);
                mIdPath.setText(mDrawBean.getImgPath());
                mIdPositonNow.setText("(" + (mPosition + 1) + "/" + mDrawBeanList.size() + ")");

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // false jumps straight to the page without a scroll animation; after a rebuild this
        // returns the user to the same index.
        mIdViewPager.setCurrentItem(mPosition, false);
        mImgFragment = (ImgFragment)mFragmentArrayList.get(mPosition);

    }

    /**
     * Both bars are toggled together, based on the visibility of the top bar.
     */
    public void showBottom() {
        if (mIdTopLayout.getVisibility() == View.VISIBLE) {
            mIdTopLayout.setVisibility(View.GONE);
            mIdBottomLayout.setVisibility(View.GONE);
        } else {
            mIdTopLayout.setVisibility(View.VISIBLE);
            mIdBottomLayout.setVisibility(View.VISIBLE);
        }
    }


    private void initView() {
        mIdRemain = findViewById(R.id.id_remain);
        mIdBack = findViewById(R.id.id_back);
        mIdPath = findViewById(R.id.id_path);
        mIdPositonNow = findViewById(R.id.id_positon_now);
        mIdTopLayout = findViewById(R.id.id_top_layout);
        mIdViewPager = findViewById(R.id.id_view_pager);
        mIdShare = findViewById(R.id.id_share);
        mIdEdit = findViewById(R.id.id_edit);
        mIdRotate = findViewById(R.id.id_rotate);
        mIdDel = findViewById(R.id.id_del);
        mIdBottomLayout = findViewById(R.id.id_bottom_layout);
        mIdSave = findViewById(R.id.id_save);
        //set onClickListener
        mIdBack.setOnClickListener(this);
        mIdShare.setOnClickListener(this);
        mIdEdit.setOnClickListener(this);
        mIdRotate.setOnClickListener(this);
        mIdDel.setOnClickListener(this);
        mIdSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back:
                finish();
                break;
            case R.id.id_del:
                try {
                    // Deletes the record of the page on screen, then steps back one page. Deleting
                    // page 3 shows page 2. Deleting page 0 clamps -1 back to 0, which shows what
                    // was the second image.
                    DrawBeanSqlUtil.getInstance().delByID(mDrawBeanList.get(mPosition).getDrawID());
                    mPosition--;
                    if(mPosition<=0){
                        mPosition=0;
                    }
                    // This read only decides whether anything is left; showViewPager reads the
                    // list again itself.
                    mDrawBeanList = DrawBeanSqlUtil.getInstance().searchAllRangeDes();
                    if(mDrawBeanList.size()==0){
                        finish();
                    }else {
                        showViewPager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            case R.id.id_rotate:
                // The file is decoded, turned 90 degrees and written back over the same path. The
                // pager is then rebuilt so the page shows the new pixels.
                Bitmap bitmap = BitmapFactory.decodeFile(mDrawBean.getImgPath());
                // A file that is gone or unreadable has nothing to turn.
                if (bitmap == null) {
                    break;
                }
                bitmap = ImgUtil.rotateBitMap(bitmap, 90);
                File f = new File(mDrawBean.getImgPath());
                ImgUtil.saveBitmpToFile(bitmap, f);
                showViewPager();
                break;
            case R.id.id_share:
                share(mDrawBean.getImgPath());
                break;
            case R.id.id_save:
                // Saving uses the current page's path and reports success only when the gallery
                // insert returned a URI.
                if (noticSystem(mDrawBeanList.get(mPosition).getImgPath())) {
                    ToastUtil.success("已保存到系统相册");
                } else {
                    ToastUtil.err("保存失败！");
                }
                break;

        }


    }


    /**
     * Copies the image into the system gallery, then asks the media scanner to index the file; any
     * failure is printed. Returns whether the gallery took the copy.
     */
    public static boolean noticSystem(String Path) {
        boolean saved = false;
        try {
            Uri ms_uri = null;
            File imageFile = new File(Path);
            try {
                // insertImage returns the new entry's URI string or null. Only a non-null result
                // counts as saved, and an exception leaves saved false.
                saved = MediaStore.Images.Media.insertImage(MyApp.getContext().getContentResolver(), imageFile.getAbsolutePath(),
                        imageFile.getName(), null) != null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            Uri temp_ms_uri = Uri.fromFile(new File(Path));
            // From N on, the scan request carries a FileProvider content URI; earlier versions use
            // the file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //临时授权方式
                //上面是getUriForFile的第二个参数要与AndroidManifest.xml的里provider的android:authorities里的字符一致：
                ms_uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider",
                        new File(Path));
            } else {
                ms_uri = temp_ms_uri;
            }
            //调用系统进行媒体扫描的广播
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, ms_uri);
            // The outcome of the broadcast does not change the returned value.
            MyApp.getContext().sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    private void share(String path) {
        // An empty or null path gets an error toast and no share sheet.
        if (TextUtils.isEmpty(path)) {
            ToastUtil.err("分享失败！");
            return;
        }
        Uri temp_ms_uri = Uri.fromFile(new File(path));
        Uri ms_uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //临时授权方式
            //上面是getUriForFile的第二个参数要与AndroidManifest.xml的里provider的android:authorities里的字符一致：
            ms_uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider",
                    new File(path));
        } else {
            ms_uri = temp_ms_uri;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The image is sent as EXTRA_STREAM with a generic image type, so any app that accepts
        // images can be offered.
        intent.putExtra(Intent.EXTRA_STREAM, ms_uri);
        intent.setType("image/*");
        // The chooser is started from the application context rather than this activity, which
        // requires FLAG_ACTIVITY_NEW_TASK on both intents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getContext().startActivity(chooser);

    }


    /**
     * Serves the prepared fragment list as the pager's pages, one per stored image.
     */
    class MyPagerAdpater extends FragmentStatePagerAdapter {
        ArrayList<Fragment> mFragmentList;

        public MyPagerAdpater(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.mFragmentList = list;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed when the data set changes,
            // so it recreates the pages instead of reusing stale ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
