package com.weibo.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Picture helpers for the microblog: load over HTTP, read and shrink a file, write a text mark.
 */
public class BitmapUtil {

	/** The picture at url, or null if it cannot be loaded. */
	public static Bitmap getImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads only the size of the picture at path (outWidth, outHeight). */
	public static Options getOptions(String path) {
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		decodeFile(path, opts);
		return opts;
	}

	/**
	 * Decodes the picture at path, halved as often as needed to fit width x height; opts comes
	 * from getOptions.
	 */
	public static Bitmap getBitmapByPath(String path, Options opts, int width, int height) {
		int sample = 1;
		while (opts.outWidth / sample > width || opts.outHeight / sample > height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return decodeFile(path, opts);
	}

	/** BitmapFactory.decodeFile, reading through a stream this class closes itself. */
	private static Bitmap decodeFile(String path, Options opts) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A copy of bitmap with mark written in its lower left corner. */
	public static Bitmap getBitmapByMark(Bitmap bitmap, String mark) {
		Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(marked);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		paint.setTextSize(Math.max(12, marked.getWidth() / 20));
		canvas.drawText(mark, 10, marked.getHeight() - 10, paint);
		return marked;
	}
}
