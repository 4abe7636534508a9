/*
 * Gives each new Renderer its own Combine, which reloads the config.
 */
package com.widget.wp2d.combine;

import com.widget.wp2d.base.Renderer;
import com.widget.wp2d.base.WP2DService;

public class CombineWP2DService extends WP2DService {

	@Override
	public Renderer getRenderer() {
		return new Renderer(new Combine(this));
	}
}
