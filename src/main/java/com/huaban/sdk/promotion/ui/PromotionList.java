/*
 * Hosts a single PromotionListFragment in the content area; the fragment does the loading and
 * display.
 */
package com.huaban.sdk.promotion.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.huaban.sdk.promotion.ui.fragment.PromotionListFragment;

/**
 * The promotion list screen; PromotionClient.loadList opens it.
 */
public class PromotionList extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, and adding it again
		// would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new PromotionListFragment())
					.commit();
		}
	}
}
