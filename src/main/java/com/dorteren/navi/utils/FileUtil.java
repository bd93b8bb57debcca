/*
 * Writes strings or bytes to files, either overwriting or appending, and reports success as a
 * boolean instead of throwing. The File-based writers return false for a null file. They return
 * true for null or empty content without opening the file, so an existing file is left untouched
 * in that case. Errors are logged under TAG, and the stream is closed through release in a finally
 * block.
 */
package com.dorteren.navi.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * 保存文字到文件
	 *
	 * @param strFileName
	 * @param content
	 * @return
	 */
	public static boolean saveFile(String strFileName, String content) {
		// A null path makes the File constructor throw NullPointerException rather than return
		// false.
		return saveFile(new File(strFileName), content);
	}
	

	/**
	 * 
	 * 备份文件 
	 * 
	 * @param file
	 * @param content
	 * @return
	 */
	public static boolean saveFile(File file, String content) {
		BufferedWriter output = null;
		if (file != null) {
			// 内容为空，直接返回
			if (content == null || content.equals("")) {
				return true;
			}

			try {
				// FileWriter truncates an existing file, so afterwards the file holds exactly
				// content.
				output = new BufferedWriter( new FileWriter(file) );
				output.write(content);
				output.flush();
				return true;

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (output != null) {
					release(output);
				}
			}
		}

		return false;
	}

	/**
	 * 往文件中追加内容 备份文件 
	 *
	 * @param file
	 * @param content
	 * @return
	 */
	public static boolean printFile(File file, String content) {
		PrintStream ps = null;
		
		if (file != null) {
			// 内容为空，直接返回
			if (content == null || content.equals("")) {
				return true;
			}

			try {
				// Opens in append mode, and println adds a line separator after content.
				ps = new PrintStream(new FileOutputStream(file, true));
				ps.println(content);  
				ps.flush();
				// PrintStream swallows IOExceptions, so checkError is the only way to see a failed
				// write. True means the content flushed without error.
				return !ps.checkError();

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (ps != null) { 
					release(ps);
				} 
			}
		}

		return false;
	}
	
	/**
	 * 数据保存在文件中
	 *
	 * @param strFilePath
	 * @param content
	 * @return
	 */
	public static boolean saveFile(String strFilePath, byte[] content) {
		return saveFile(new File(strFilePath), content);
	}
	
	/**
	 * 字节数据保存到文件
	 *
	 * @param file
	 * @param content
	 * @return
	 */
	public static boolean saveFile(File file, byte[] content) {
		BufferedOutputStream output = null;
		if (file != null) {
			// 内容为空，直接返回
			if (content == null || content.length <= 0) {
				return true;
			}

			try {
				output = new BufferedOutputStream(new FileOutputStream(file));
				output.write(content);
				output.flush();
				return true;

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.getMessage(), e);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			} finally {
				if (output != null) {
					release(output);
				}
			}
		}
		return false;
	}

	
	/**
	 * 释放资源
	 *
	 */
	public static void release(Object obj){

		if (obj != null) {
			// null and objects that are not Closeable are ignored; a failing close is logged, not
			// rethrown.
			if (obj instanceof Closeable) {
				try {
					((Closeable) obj).close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	private static final String TAG = "FileUtil";
}
