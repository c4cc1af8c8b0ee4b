// Stand-in for the yyviewsdklibrary title bar: back, title (app:yyTitle) and menu (app:yyMenu), in that order.
package com.youyi.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalia.sdgetsign.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener {
    private TextView mBack;
    private TextView mTitle;
    private TextView mMenu;
    private onItemClickListener mListener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        mBack = new TextView(context);
        mTitle = new TextView(context);
        mMenu = new TextView(context);
        mBack.setText("返回");
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextSize(18);
        for (TextView tv : new TextView[]{mBack, mTitle, mMenu}) {
            tv.setPadding(pad, pad, pad, pad);
            tv.setOnClickListener(this);
        }
        addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        mTitle.setText(a.getString(R.styleable.TitleBarView_yyTitle));
        String menu = a.getString(R.styleable.TitleBarView_yyMenu);
        a.recycle();
        mMenu.setText(menu);
        mMenu.setVisibility(TextUtils.isEmpty(menu) ? GONE : VISIBLE);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (v == mBack) {
            mListener.onBackClick(v);
        } else if (v == mTitle) {
            mListener.onTitleClick(v);
        } else {
            mListener.onMenuClick(v);
        }
    }

    public interface onItemClickListener {
        void onTitleClick(View view);

        void onBackClick(View view);

        void onMenuClick(View view);
    }
}
