/*
 * Base screen for a WP2D scene: subclasses supply the view, and the jump flag is copied from the
 * config afterwards.
 */
package com.widget.wp2d.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.widget.wp2d.combine.Combine;

public abstract class WP2DActivity extends Activity {
	protected boolean directlyJumpToSettingActivity;

	public abstract View getWP2DView(Context context);

	/**
	 * The view's scene reads the config, which sets directlyJumpToSettingActivity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getWP2DView(this));
		// Read after setContentView, so that the scene built by getWP2DView has already loaded the
		// config.
		directlyJumpToSettingActivity = Combine.DIRECTLY_JUMP_TO_SETTING.value;
	}
}
