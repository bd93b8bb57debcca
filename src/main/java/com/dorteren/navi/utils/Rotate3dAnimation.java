package com.dorteren.navi.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through (centerX, centerY) from fromDegrees to toDegrees,
 * moving it depthZ away from the viewer: towards depthZ when reverse is true, back from depthZ
 * otherwise.
 */
public class Rotate3dAnimation extends Animation {
	private final float m_fFrom;
	private final float m_fTo;
	private final float m_fCenterX;
	private final float m_fCenterY;
	private final float m_fDepthZ;
	private final boolean m_bReverse;
	private Camera m_camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, boolean reverse) {
		m_fFrom = fromDegrees;
		m_fTo = toDegrees;
		m_fCenterX = centerX;
		m_fCenterY = centerY;
		m_fDepthZ = depthZ;
		m_bReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		m_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = m_fFrom + (m_fTo - m_fFrom) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		m_camera.save();
		m_camera.translate(0.0f, 0.0f, m_fDepthZ * (m_bReverse ? interpolatedTime : 1.0f - interpolatedTime));
		m_camera.rotateY(degrees);
		m_camera.getMatrix(matrix);
		m_camera.restore();
		// Rotate about the centre rather than the top left corner.
		matrix.preTranslate(-m_fCenterX, -m_fCenterY);
		matrix.postTranslate(m_fCenterX, m_fCenterY);
	}
}
