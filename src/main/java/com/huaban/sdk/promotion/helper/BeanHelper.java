/*
 * Builds LocalPromotions from server promotions, marking each INSTALLED or UNDOWNLOAD by looking
 * its package name up in the installed-app map from AppHelper.getInstalledApp. Field values are
 * copied by reflection, so private fields without setters still arrive.
 */
package com.huaban.sdk.promotion.helper;

import com.huaban.sdk.api.promotion.Promotion;
import com.huaban.sdk.promotion.bean.AppInfo;
import com.huaban.sdk.promotion.bean.LocalPromotion;
import com.huaban.sdk.promotion.bean.LocalPromotion.AppStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the server's promotions into local ones and copies bean properties.
 */
public class BeanHelper {

	/**
	 * A local copy of the promotion, INSTALLED when its package is in installedMap, else
	 * UNDOWNLOAD; null for null.
	 */
	public static LocalPromotion copyProperties(Map<String, AppInfo> installedMap,
			Promotion promotion) {
		if (promotion == null) {
			return null;
		}
		final LocalPromotion local = new LocalPromotion();
		copyProperties(local, promotion);
		// Only the presence of the package counts; the installed version code is not compared with
		// the promoted one.
		local.setAppStatus(installedMap.containsKey(promotion.getPackageName())
				? AppStatus.INSTALLED : AppStatus.UNDOWNLOAD);
		return local;
	}

	public static List<LocalPromotion> toPromotions(Map<String, AppInfo> installedMap,
			List<Promotion> promotions) {
		final List<LocalPromotion> locals = new ArrayList<LocalPromotion>();
		if (promotions != null) {
			for (Promotion promotion : promotions) {
				// A null entry yields a null element; the output keeps the input's order and size.
				locals.add(copyProperties(installedMap, promotion));
			}
		}
		return locals;
	}

	/**
	 * Copies every property of source that target also has into target.
	 */
	public static void copyProperties(Object target, Object source) {
		// Walks the source's class chain and copies only from classes that target is an instance
		// of, so each field exists in target. E.g. copying a Promotion into a LocalPromotion
		// copies all of Promotion's fields; copying the other way skips LocalPromotion's own
		// fields.
		for (Class<?> c = source.getClass(); c != Object.class; c = c.getSuperclass()) {
			if (!c.isInstance(target)) {
				continue;
			}
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					try {
						field.setAccessible(true);
						field.set(target, field.get(source));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
