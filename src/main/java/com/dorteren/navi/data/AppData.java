package com.dorteren.navi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * The microblog sign-ins kept on the device (uid, token, avatar, user name), in SQLite.
 */
public class AppData extends SQLiteOpenHelper {
	private static final String TABLE = "records";
	private static AppData engine;
	private final Context appContext;

	private AppData(Context appContext) {
		super(appContext, "appdata.db", null, 1);
		this.appContext = appContext;
	}

	public static synchronized AppData getDataEngine(Context ctx) {
		Context appContext = ctx.getApplicationContext();
		if (engine == null || engine.appContext != appContext) {
			engine = new AppData(appContext);
		}
		return engine;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, token TEXT, icon BLOB, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Stores one sign-in; the avatar is kept as PNG, or left empty when bitmap is null. */
	public void insertRecords(String uid, String token, Bitmap bitmap, String name) {
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("token", token);
		values.put("name", name);
		if (bitmap != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
			values.put("icon", png.toByteArray());
		}
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** Every stored sign-in, oldest first; columns _id, uid, token, icon, name. */
	public Cursor fetchRecords() {
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
	}
}
