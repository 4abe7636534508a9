/*
 * The server's reply, mapped by BeanHelper: topPromotion feeds the banner and promotions the rows,
 * and BeanHelper tolerates either being null.
 */
package com.huaban.sdk.api.promotion;

import java.util.List;

/**
 * The promotion server's reply: one top promotion for the banner and the list below it.
 */
public class PromotionListResponse {

	private Promotion topPromotion;

	private List<Promotion> promotions;

	public Promotion getTopPromotion() {
		return topPromotion;
	}

	public List<Promotion> getPromotions() {
		return promotions;
	}
}
