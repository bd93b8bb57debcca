/*
 * Ties the camera to the surface: creation opens it and attaches the surface, a change starts the
 * preview, and destruction stops and releases it.
 */
package com.dorteren.navi.activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * ARActivity's background: the camera preview. The camera is opened when the surface is created
 * and released when it is destroyed.
 */
public class Cameraview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera m_camera;

	public Cameraview(Context context) {
		super(context);
		getHolder().addCallback(this);
		// Older Android releases need this surface type for a camera preview; later ones ignore
		// it.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_camera = Camera.open();
		try {
			m_camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			// Releasing here frees the device; the null field makes the later callbacks skip it.
			m_camera.release();
			m_camera = null;
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (m_camera != null) {
			m_camera.startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_camera != null) {
			m_camera.stopPreview();
			m_camera.release();
			m_camera = null;
		}
	}
}
