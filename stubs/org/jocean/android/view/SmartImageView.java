// Stand-in for the org.jocean android library: the ImageView that image loaders fill.
package org.jocean.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows drawable in place of the current one; null leaves the view empty.
	 */
	public void replaceDrawable(Drawable drawable) {
		setImageDrawable(drawable);
	}
}
