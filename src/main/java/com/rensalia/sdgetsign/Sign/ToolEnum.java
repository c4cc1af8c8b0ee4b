/*
 * Each constant pairs the label shown in the menu with the drawable resource for its icon.
 */
package com.rensalia.sdgetsign.Sign;

import com.rensalia.sdgetsign.R;

/**
 * The tools of the main menu, in menu order.
 */
public enum ToolEnum {
    /**
     * Reordering or inserting constants changes their ordinal values and the menu order.
     */
    GetSign("提取签名", R.drawable.tool_get_sign),
    GetGon("提取印章", R.drawable.tool_get_gon),
    FileSign("文件签名", R.drawable.tool_file_sign),
    AddWater("图片水印", R.drawable.tool_add_water);

    private final String mName;
    private final int mImg;

    ToolEnum(String name, int img) {
        mName = name;
        mImg = img;
    }

    public String getName() {
        return mName;
    }

    public int getImg() {
        return mImg;
    }
}
