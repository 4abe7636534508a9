/*
 * Keeps shared objects in one static map keyed by name, so any class can fetch them without
 * passing them around.
 */
package com.huaban.sdk.promotion.core.ioc;

import com.huaban.sdk.promotion.core.PromotionContext;

import java.util.HashMap;
import java.util.Map;

public class IocContainer {

    public static final String                PROMOTION = "promotion";

    private static Map<String, Object>    maps      = new HashMap<String, Object>();

    public static void setObj(String name, Object obj) {
        maps.put(name, obj);
    }

    public static Object getObj(String name) {
        return maps.get(name);
    }

    public static PromotionContext getPromotionContext() {
        // Gives null both when nothing is stored under PROMOTION and when the stored value is not
        // a PromotionContext.
        return maps.get(PROMOTION) instanceof PromotionContext ? (PromotionContext) maps.get(PROMOTION) : null;
    }

}
