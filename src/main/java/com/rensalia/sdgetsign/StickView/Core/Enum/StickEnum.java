/*
 * Single-value mode passed to MyDrawViewPlus and stored in each DrawDataBean it creates.
 */
package com.rensalia.sdgetsign.StickView.Core.Enum;

/**
 * 画板的模式：目前只有放置图片
 */
public enum StickEnum {
    Bitmap
}
