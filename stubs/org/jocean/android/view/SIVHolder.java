// Stand-in for the org.jocean android library: a SmartImageView with the URL it should show.
package org.jocean.android.view;

public class SIVHolder {

	public SmartImageView _view;

	public String _url;

	/**
	 * Also tags view with this holder, which is how SIVLoader finds a view's URL.
	 */
	public void setImageView(SmartImageView view) {
		_view = view;
		view.setTag(this);
	}
}
