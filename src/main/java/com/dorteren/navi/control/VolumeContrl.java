package com.dorteren.navi.control;

import android.content.Context;

/**
 * Volume control of the voice prompts; the app only creates it (CjtFactory.vc).
 */
public class VolumeContrl {
	public VolumeContrl(Context ctx) {
	}
}
