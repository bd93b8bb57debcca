package com.dorteren.navi.common;

import java.text.SimpleDateFormat;

public class Consts {
	/**
	 * Time stamp of stored messages, e.g. "12-03-05 14:02:09".
	 */
	public static final SimpleDateFormat yy_MM_dd_HH_mm_ss = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
}
