package com.dorteren.navi.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * The root of R.layout.tabhost: a TabHost whose content slides in when another tab is shown, from
 * the right when moving to a later tab and from the left when moving back, once
 * setOpenAnimation(true) is set.
 */
public class AnimationTabHost extends TabHost {
	private boolean m_bOpenAnimation;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenAnimation(boolean open) {
		m_bOpenAnimation = open;
	}

	@Override
	public void setCurrentTab(int index) {
		int old = getCurrentTab();
		super.setCurrentTab(index);
		// The first tab, set while tabs are added (old is -1), shows without animation.
		if (m_bOpenAnimation && old >= 0 && getCurrentTab() != old) {
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, index > old ? 1.0f : -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			slide.setDuration(300);
			getTabContentView().startAnimation(slide);
		}
	}
}
