/*
 * Builds a new DisplayImageOptions on each call for the list and detail pictures: the same default
 * drawable while loading, for empty URIs and on failure, with memory and disk caching and RGB_565
 * bitmaps.
 */
package com.garledor.ticket.tool;

import android.graphics.Bitmap;

import com.garledor.ticket.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class Options {

    // 列表图片的显示选项
    public static DisplayImageOptions getListOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_image_default)
                .showImageForEmptyUri(R.drawable.list_image_default)
                .showImageOnFail(R.drawable.list_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
