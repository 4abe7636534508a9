/*
 * Declares typed configuration entries, each holding a current value, a property key and a default
 * string, and the base constructor adds every entry to the static sList. read(Properties) replaces
 * an entry's value with the string PropertiesHelp.getValueString returns for its key and default,
 * parsed to the entry's type. One loop over sList can therefore refresh all entries from one
 * Properties object.
 */
package com.widget.wp2d.combine;

import java.util.ArrayList;
import java.util.Properties;

public class Config {
	public static final String SDCARD_DIR_NAME = "/sdcard/widget/";
	public static boolean TRY_USE_RESOURCE_FROM_SDCARD = false;

	public static abstract class CONFIG_ITEM {
		protected CONFIG_ITEM() {
			// This runs before the subclass constructor assigns key and default, and two entries
			// with the same key both stay in the list.
			sList.add(this);
		}

		public abstract void read(Properties p);

		public abstract String defaultValue();

		public abstract String key();
	}

	public static class STRING_CONFIG_ITEM extends CONFIG_ITEM {
		public String value;
		public String key;
		public String defaultValue;

		STRING_CONFIG_ITEM(String v, String k, String defaultValue) {
			value = v;
			key = k;
			this.defaultValue = defaultValue;
		}

		public void read(Properties p) {
			value = PropertiesHelp.getValueString(p, key, defaultValue);
		}

		@Override
		public String defaultValue() {
			return defaultValue;
		}

		@Override
		public String key() {
			return key;
		}
	}

	public static class BOOLEAN_CONFIG_ITEM extends CONFIG_ITEM {
		public boolean value;
		public String key;
		public String defaultValue;

		BOOLEAN_CONFIG_ITEM(boolean v, String k, String defaultValue) {
			value = v;
			key = k;
			this.defaultValue = defaultValue;
		}

		public void read(Properties p) {
			// parseBoolean never throws: "TRUE" in any case gives true, and anything else, null
			// included, gives false.
			value = Boolean.parseBoolean(PropertiesHelp.getValueString(p, key, defaultValue));
		}

		@Override
		public String defaultValue() {
			return defaultValue;
		}
		@Override
		public String key() {
			return key;
		}
	}

	public static class LONG_CONFIG_ITEM extends CONFIG_ITEM {
		public long value;
		public String key;
		public String defaultValue;

		LONG_CONFIG_ITEM(long v, String k, String defaultValue) {
			value = v;
			key = k;
			this.defaultValue = defaultValue;
		}

		public void read(Properties p) {
			// A string that is not a plain decimal long, such as "1.5", throws
			// NumberFormatException and leaves value unchanged.
			value = Long.parseLong(PropertiesHelp.getValueString(p, key, defaultValue));
		}

		@Override
		public String defaultValue() {
			return defaultValue;
		}
		@Override
		public String key() {
			return key;
		}
	}

	public static class INTEGER_CONFIG_ITEM extends CONFIG_ITEM {
		public int value;
		public String key;
		public String defaultValue;

		INTEGER_CONFIG_ITEM(int v, String k, String defaultValue) {
			value = v;
			key = k;
			this.defaultValue = defaultValue;
		}

		public void read(Properties p) {
			// As with longs, "12" gives 12, while "12.0" or a number beyond the int range throws
			// NumberFormatException.
			value = Integer.parseInt(PropertiesHelp.getValueString(p, key, defaultValue));
		}

		@Override
		public String defaultValue() {
			return defaultValue;
		}
		@Override
		public String key() {
			return key;
		}
	}

	public static class FLOAT_CONFIG_ITEM extends CONFIG_ITEM {
		public float value;
		public String key;
		public String defaultValue;

		FLOAT_CONFIG_ITEM(float v, String k, String defaultValue) {
			value = v;
			key = k;
			this.defaultValue = defaultValue;
		}

		public void read(Properties p) {
			value = Float.parseFloat(PropertiesHelp.getValueString(p, key, defaultValue));
		}

		@Override
		public String defaultValue() {
			return defaultValue;
		}
		@Override
		public String key() {
			return key;
		}
	}

	/**
	 * Initialised when Config loads, which the first entry constructor triggers, so the list
	 * exists before anything is added to it.
	 */
	public static ArrayList<CONFIG_ITEM> sList = new ArrayList<Config.CONFIG_ITEM>();

}
