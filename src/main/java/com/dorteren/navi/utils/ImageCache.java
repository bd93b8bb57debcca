/*
 * Maps integer ids to bitmaps in a weak-keyed map whose entries can vanish after garbage
 * collection.
 */
package com.dorteren.navi.utils;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

public class ImageCache extends WeakHashMap<Integer, Bitmap> {
	private static final long serialVersionUID = 1L;

	public boolean isCached(int uri){
		return (containsKey(uri) && get(uri)!=null);
	}
	
}
