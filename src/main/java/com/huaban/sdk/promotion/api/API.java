/*
 * Shared SDK constants for transaction priorities, retry counts, the request timeout and
 * endpoints; the host can be overridden with the promotion.host system property.
 */
package com.huaban.sdk.promotion.api;

public interface API {
	int PRIORITY_THUMB = 5;
	int PRIORITY_SIGNAL = 10;
	int RETRY_IMAGE = 1;
	int RETRY_SIGNAL = 2;
	long TIMEOUT_LONG = 10 * 1000; // 10s
	String HOST_DEVELOP = System.getProperty("promotion.host", "https://api.promo-sdk.example/");
	String API_PROMOTION = HOST_DEVELOP + "channel/promotion/list";
}
