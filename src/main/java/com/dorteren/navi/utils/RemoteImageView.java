package com.dorteren.navi.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The map's image buttons and labels: an ArRemoteImageView over the application's ImageCache.
 */
public class RemoteImageView extends ArRemoteImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
