package com.dorteren.navi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorteren.navi.CjtApplication;

import java.io.IOException;
import java.io.InputStream;

public class ArRemoteImageView extends ImageView {
	private static int MAX_FAILURES = 3;
	
	private int mUrl;
	private ImageCache m_imageCache;
	
	private int mFailure = 0;
	
	//currently grabbed url
	private int mCurrentlyGrabbedUrl;
	
	private Integer mDefaultImage;
	
	Bitmap bmp;
	
	private int mPosition;
	private ListView mListView;

	
	private void init()
	{
		// The application's cache, unless a constructor hands in another one.
		m_imageCache = CjtApplication.getInstance().getImageCache();
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ArRemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public ArRemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ArRemoteImageView(Context context, ImageCache imageCache) {
		super(context);
		init();
		m_imageCache = imageCache;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ArRemoteImageView(Context context) {
		super(context);
		init();
	}

	/**
	 * Shows the raw resource image, taking it from the cache when available
	 */
	public void setImageUrl(int url) {
		if (m_imageCache.isCached(url))	{
			setImageBitmap(m_imageCache.get(url));
			
		} else {
			InputStream is = CjtApplication.getInstance().getResources()
					.openRawResource(url);
			bmp = BitmapFactory.decodeStream(is);
			// If decoding fails, the view keeps its current image and nothing is cached.
			if(bmp!= null){
				m_imageCache.put(url, bmp);
				setImageBitmap(bmp);
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void destroyDrawingCache(){
		super.destroyDrawingCache();
	}
	
	/**
	 * Recycles only the bitmap decoded on this view's last cache miss and drops it from the
	 * cache, so a later load decodes the image again.
	 */
	public void releaseCache(){
		if(bmp != null && !bmp.isRecycled()){
			bmp.recycle();
			m_imageCache.values().remove(bmp);
		}
	}
	public void setDefaultImage(Integer resid) {
		this.mDefaultImage = resid;
	}

	private void loadDefaultImage() {
		if (this.mDefaultImage != null)
			this.setImageResource(mDefaultImage);
	}

	public void setImageUrl(int url, int position, ListView listView) {
		mPosition = position;
		mListView = listView;

		setImageUrl(url);
	}
}
