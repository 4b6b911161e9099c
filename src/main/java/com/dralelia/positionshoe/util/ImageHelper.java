/*
 * Loads images into ImageViews through Universal Image Loader, configured lazily on first use. The
 * first displayImage call, while imageLoader is still null, builds the configuration and display
 * options and initializes the loader singleton; every call then delegates to it. Every image uses
 * the same default head drawable while loading, for an empty URI and on failure. Every image is
 * also cached in memory and on disk, decoded as RGB_565, and shown with rounded corners.
 */
package com.dralelia.positionshoe.util;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.dralelia.positionshoe.PositionShoeApplication;
import com.dralelia.shoe.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageHelper {
	private static ImageLoaderConfiguration config;
	private  static DisplayImageOptions options;
	private static ImageLoader imageLoader;
	
	public static void displayImage(String url,ImageView iv){
		if(imageLoader == null){
			init();
		}
		imageLoader.displayImage(url,iv, options);
	}
	
	private static void init(){
		// StorageUtils resolves the imageloader/Cache folder from the application context.
		File cacheDir = StorageUtils.getOwnCacheDirectory(PositionShoeApplication.getContext(), "imageloader/Cache");
		 
		 Log.e("TAG","cacheDir:"+cacheDir.getPath());  //SD卡imgurl路径/imageloader/Cache
				config = new ImageLoaderConfiguration.Builder(PositionShoeApplication.getContext())
				 .denyCacheImageMultipleSizesInMemory()
				 .memoryCache(new LruMemoryCache(2*1024*1024))
				 .memoryCacheSize(2*1024*1024)
				 .diskCacheSize(50*1024*1024) //磁盘缓存大小
				 .diskCacheFileCount(100) //缓存在磁盘中的图片数量
				 .diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		
		options = new DisplayImageOptions.Builder()
									        .showImageOnLoading(R.drawable.enroll_head_default)//加载中图片
									        .showImageForEmptyUri(R.drawable.enroll_head_default)//设置空引空默认图片
									        .showImageOnFail(R.drawable.enroll_head_default)//加载错误默认图片
									        .cacheInMemory(true)       //使内存缓存
									        .cacheOnDisk(true)         //是否使用本地缓存
									        .bitmapConfig(Bitmap.Config.RGB_565)
									        .displayer(new RoundedBitmapDisplayer(100)) //设置圆角显示
									        .build();
		
		// ImageLoader is a process-wide singleton, and init gives it the configuration built here.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}
}
