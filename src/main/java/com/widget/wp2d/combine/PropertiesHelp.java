/*
 * Text lookup for Properties; a key that is present with an empty value returns the empty string,
 * not the default.
 */
package com.widget.wp2d.combine;

import java.util.Properties;

public class PropertiesHelp {

	/**
	 * Returns the text stored under key, or defaultValue when the key is absent.
	 */
	public static String getValueString(Properties p, String key,
			String defaultValue) {
		return p.getProperty(key, defaultValue);
	}
}
