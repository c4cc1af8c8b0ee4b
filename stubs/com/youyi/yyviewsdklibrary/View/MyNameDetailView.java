// Stand-in for the yyviewsdklibrary settings row: a name (app:yyName) and a detail text (app:yyDetail).
package com.youyi.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensalia.sdgetsign.R;

public class MyNameDetailView extends LinearLayout {
    private TextView mName;
    private TextView mDetail;
    private onItemClickListener mListener;

    public MyNameDetailView(Context context) {
        this(context, null);
    }

    public MyNameDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mName = new TextView(context);
        mDetail = new TextView(context);
        addView(mName, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mDetail, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyNameDetailView);
        mName.setText(a.getString(R.styleable.MyNameDetailView_yyName));
        mDetail.setText(a.getString(R.styleable.MyNameDetailView_yyDetail));
        a.recycle();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v);
                }
            }
        });
    }

    public void setDetail(String detail) {
        mDetail.setText(detail);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(View view);

        void onChecked(boolean checked);
    }
}
