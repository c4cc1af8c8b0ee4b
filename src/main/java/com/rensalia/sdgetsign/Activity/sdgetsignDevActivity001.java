/*
 * Builds its whole screen in code as one padded TextView listing the package name, app version,
 * debuggable flag, brand, model and Android release.
 */
package com.rensalia.sdgetsign.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rensalia.sdgetsign.Util.DebugUtli;
import com.rensalia.sdgetsign.Util.PhoneUtil;

/**
 * Debug-only dev screen: shows the app and device information.
 */
public class sdgetsignDevActivity001 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(40, 120, 40, 40);
        // The version line is empty when PhoneUtil cannot read the package info; the debug line
        // prints true or false.
        textView.setText("包名：" + getPackageName()
                + "\n版本：" + PhoneUtil.getAPPVersion()
                + "\n调试版：" + DebugUtli.isDebugVersion(this)
                + "\n品牌：" + PhoneUtil.getBrand()
                + "\n型号：" + PhoneUtil.getModel()
                + "\n系统：Android " + PhoneUtil.getSystemVersion());
        setContentView(textView);
    }
}
