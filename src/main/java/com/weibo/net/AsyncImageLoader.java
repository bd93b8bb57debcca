package com.weibo.net;

/**
 * Background image loader; ShareToActivity only declares a field of this type.
 */
public class AsyncImageLoader {
}
