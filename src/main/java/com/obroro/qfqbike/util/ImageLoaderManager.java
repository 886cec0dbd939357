/*
 * Displays remote images through the Universal Image Loader singleton, initialising it with the
 * default configuration on the first call. Each public method only chooses which placeholder
 * drawable shows while loading, for an empty URL and on failure.
 */
package com.obroro.qfqbike.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obroro.qfqbike.App;
import com.obroro.qfqbike.R;

/**
 * 网络图片加载（Universal Image Loader）
 */
public class ImageLoaderManager {

    private static ImageLoader loader() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initialisation happens at most once, on whichever call comes first, so no separate setup
        // step is needed.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(App.self()));
        }
        return imageLoader;
    }

    private static DisplayImageOptions options(int defaultRes) {
        // A new options object is built on every call, and loaded images are cached both in memory
        // and on disk.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /** 大图 */
    public static void setLoadBigImg(String url, ImageView imageView) {
        loader().displayImage(url, imageView, options(R.drawable.img_choose));
    }

    /** 头像、照片 */
    public static void setLoadPhoto(String url, ImageView imageView) {
        loader().displayImage(url, imageView, options(R.drawable.headphoto));
    }

    /** 小图标（银行图标等） */
    public static void setLoadHeader(String url, ImageView imageView) {
        loader().displayImage(url, imageView, options(R.drawable.img_choose));
    }
}
