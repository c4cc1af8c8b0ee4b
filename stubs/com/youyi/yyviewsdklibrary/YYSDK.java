// Stand-in for the yyviewsdklibrary entry class: popup list, bottom list menu and the signing-certificate check.
package com.youyi.yyviewsdklibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rensalia.sdgetsign.AD.MyApp;
import com.youyi.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;

import java.security.MessageDigest;

public class YYSDK {
    private static YYSDK mInstance;

    public static YYSDK getInstance() {
        if (mInstance == null) {
            mInstance = new YYSDK();
        }
        return mInstance;
    }

    // A list popup under the anchor; a tap reports the item and closes it. Icons are not drawn.
    public void showPopup(Activity activity, final String[] items, int[] icons, View anchor, final OnSelectListener listener) {
        ListView listView = new ListView(activity);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        int width = (int) (160 * activity.getResources().getDisplayMetrics().density);
        final PopupWindow popup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                listener.onSelect(position, items[position]);
            }
        });
        popup.showAsDropDown(anchor);
    }

    // A list dialog; a tap reports the item (the dialog closes itself).
    public void showBottomListMenu(Activity activity, String title, final String[] items, final OnSelectListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSelect(which, items[which]);
                    }
                })
                .show();
    }

    // True only if the MD5 (hex) of one of the app's signing certificates equals md5.
    public boolean isRightSignString(String md5) {
        try {
            Context context = MyApp.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                if (hex.toString().equalsIgnoreCase(md5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
