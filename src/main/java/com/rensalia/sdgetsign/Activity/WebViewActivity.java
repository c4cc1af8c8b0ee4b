/*
 * Shows a web page in a WebView, taking its title and address from the "title" and "url" intent
 * extras. A loading dialog covers the screen until a page finishes loading, and links open inside
 * the same WebView with JavaScript enabled. The title bar's back button finishes the activity.
 */
package com.rensalia.sdgetsign.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensalia.sdgetsign.R;
import com.rensalia.sdgetsign.Util.StateBarUtil;
import com.youyi.yyviewsdklibrary.LoadingDialog;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

public class WebViewActivity extends BaseActivity {

    TitleBarView mIdTitleBar;
    WebView mWebView;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        // Runs after initView, because the title bar must already be found before it gets the
        // status-bar padding.
        StateBarUtil.immersive(this);
        StateBarUtil.setPadding(this,mIdTitleBar);
        String title = getIntent().getStringExtra("title");
        mUrl = getIntent().getStringExtra("url");
        mIdTitleBar.setTitle(title);
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onBackClick(View view) {
                WebViewActivity.this.finish();
            }

            @Override
            public void onMenuClick(View view) {

            }
        });
        // Shown before loading starts; onPageFinished below hides it.
        LoadingDialog.show(this, LoadingDialog.DialogType.CENTER,true,"");
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url); //加载新的url
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                LoadingDialog.hidden();
            }
        });
        mWebView.loadUrl(mUrl);
    }

    private void init() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mWebView = findViewById(R.id.webView);
    }

    /**
     * Must run before anything touches mIdTitleBar or mWebView, because both stay null until it
     * does.
     */
    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mWebView = findViewById(R.id.webView);
    }

}
