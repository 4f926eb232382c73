/*
 * Lazily builds one configured ImageLoader and one set of display options, held in static fields,
 * and routes displayImage calls through them. The first getImageLoader call initialises the
 * library's global instance with the context it receives; later contexts are ignored because the
 * cached loader is returned. Both displayImage overloads use the shared options, so images are
 * cached in memory and on disk and decoded as RGB_565.
 */
package com.dravitro.louxia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dravitro.louxia.App;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 有关ImageLoader的API的帮助类
 * 
 */
public class ImageLoaderHelper
{

    private static ImageLoader imageLoader;

    private static DisplayImageOptions options;

    public static ImageLoader getImageLoader(Context context)
    {
        if (imageLoader == null)
        {
            imageLoader = initImageLoader(context);
        }
        return imageLoader;
    }

    public static DisplayImageOptions getOptions()
    {
        if (options == null)
        {
            options = initDisplayImageOptions();
        }
        return options;
    }

    private static ImageLoader initImageLoader(Context context)
    {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "louxia/imageloader/Cache");
        imageLoader = ImageLoader.getInstance();
        // Three download threads, and LIFO serves the newest request first. Connect timeout is 5 s
        // and read timeout 30 s. The memory cache gets an eighth of the heap limit, for example 16
        // MB of a 128 MB heap, and evicts by usage frequency; denyCacheImageMultipleSizesInMemory
        // keeps one decoded size per URI in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(
                        new UsingFreqLimitedMemoryCache((int) Runtime.getRuntime().maxMemory() / 8))
                .diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)).build();

        imageLoader.init(config);

        return imageLoader;
    }

    private static DisplayImageOptions initDisplayImageOptions()
    {
        // IN_SAMPLE_POWER_OF_2 downsamples by 2, 4, 8 and so on to fit the view, RGB_565 halves
        // memory per pixel against ARGB_8888, and resetViewBeforeLoading clears a reused ImageView
        // before the new image arrives.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(new BitmapFactory.Options())
                .resetViewBeforeLoading(true).build();
        return options;
    }

    public static void displayImage(String uri, ImageView image)
    {
        // A null uri becomes an empty string before reaching the loader; the Context overload
        // below passes uri through unchanged.
        if (uri == null)
        {
            uri = "";
        }
        getImageLoader(App.getContext()).displayImage(uri, image, getOptions());
    }

    public static void displayImage(Context context, String uri, ImageView image)
    {
        getImageLoader(context).displayImage(uri, image, getOptions());
    }
}
