/*
 * Shows one stored image in a zoomable PhotoView as a single page of the ImgPreActivity pager. The
 * bean constructor copies the image path into the arguments bundle, and onCreateView reads that
 * path back and turns it into a URI for the view. A tap on the picture calls back into the host
 * activity to hide or show its bars.
 */
package com.rensalia.sdgetsign.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensalia.sdgetsign.AD.MyApp;
import com.rensalia.sdgetsign.Bean.SQL.DrawBean;
import com.rensalia.sdgetsign.R;
import com.youyi.yyviewsdklibrary.Dialog.photoview.PhotoView;

import java.io.File;

public class ImgFragment extends Fragment {

    private static final String TAG = "ImgFragment";

    /**
     * Host saved when the fragment attaches and handed back by getMyActivity.
     */
    private Activity mActivity;
    PhotoView  mIdYyPhotoview;
    private DrawBean                mDrawBean;

    private Intent                  mIntent;

    private Context mContext;

    public ImgFragment(){
    }

    /**
     * The image path also goes into the arguments, so a fragment recreated through the no-arg
     * constructor still knows what to show.
     */
    @SuppressLint("ValidFragment")
    public ImgFragment(Context mContext,DrawBean bean) {
        this.mContext = mContext;
        this.mDrawBean = bean;
        Bundle args = new Bundle();
        args.putString("path", bean.getImgPath());
        setArguments(args);
    }
    @SuppressLint("ValidFragment")
    public ImgFragment(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    public Activity getMyActivity() {
        return mActivity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_pre_img, null);
        mIdYyPhotoview = view.findViewById(R.id.id_yy_photoview);
        // The path comes from the arguments rather than mDrawBean, because the framework keeps
        // arguments when it recreates the fragment through the no-arg constructor.
        String mPath = getArguments().getString("path");
        Uri ms_uri = null;
        // From Android N on, the file goes through the app's FileProvider as a content URI; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //临时授权方式
            //上面是getUriForFile的第二个参数要与AndroidManifest.xml的里provider的android:authorities里的字符一致：
            ms_uri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider",
                    new File(mPath));
        } else {
            ms_uri = Uri.fromFile(new File(mPath));
        }
        mIdYyPhotoview.setImageURI(ms_uri);
        // The cast assumes the host is ImgPreActivity; each tap hides or shows its top and bottom
        // bars.
        mIdYyPhotoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImgPreActivity) getActivity()).showBottom();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


}
