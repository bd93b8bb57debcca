/*
 * Builds view animations: a short downward slide-in, a layout controller that staggers it across a
 * container's children, and a 3D rotation around a view's center.
 */
package com.dorteren.navi.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

	public static final int ANIM_CASCADE        = 1;
	
	public static final int ANIM_3D_TRANSITION  = 2;

	public static final LayoutAnimationController getLayoutAnimation(int type, Object[] params)
	{
		LayoutAnimationController layoutAnimation = null;
		
		// Only ANIM_CASCADE has a case; ANIM_3D_TRANSITION or any other type returns null.
		switch(type)
		{
		case ANIM_CASCADE:
			// The 0.5 delay staggers children by half the 100 ms duration, so each child starts 50
			// ms after the previous one.
			layoutAnimation = new LayoutAnimationController(getCascadeAnim(), 0.5f);
			break;
		}
		
		return layoutAnimation;
	}
	
	public static final Animation getCascadeAnim()
	{
		// Starts one full own height above its place (Y of -1.0) and ends in place, with no
		// sideways motion.
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f
		);
		anim.setDuration(100);
		return anim;
	}
	
	public static final Animation getTransition3DAnim(float from, float to, int width, int height, boolean reverse, 
			Animation.AnimationListener listener)
	{
		Animation anim;
		
	
	    // The pivot is the view's center; for example, 480 x 800 gives (240, 400).
	    float centerX = width/2.0f;
	    float centerY = height/2.0f;

	    //Create a new 3D rotation with the supplied parameter
	    anim = new Rotate3dAnimation(from, to, centerX, centerY, 310.0f, reverse);
	    anim.setDuration(500);
	    anim.setFillAfter(true);
	    anim.setInterpolator(new AccelerateInterpolator());
	    anim.setAnimationListener(listener);
		
	    return anim;
	}
	
}
