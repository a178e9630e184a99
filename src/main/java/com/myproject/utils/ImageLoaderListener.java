package com.myproject.utils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * displayImage 的加载监听，无额外处理
 */
public class ImageLoaderListener extends SimpleImageLoadingListener {
}
