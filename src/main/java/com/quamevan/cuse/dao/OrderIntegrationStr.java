/*
 * Adds the product id and count after the pairs OrderStr writes, so toString yields one
 * brace-wrapped text holding the delivery, payment and product values.
 */
package com.quamevan.cuse.dao;

/**
 * The orderStr payload of a one-product order (buy now or points exchange): OrderStr's fields
 * plus the product and its number.
 */
public class OrderIntegrationStr extends OrderStr {

	private String productId;
	private String productNum;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	@Override
	protected String fields() {
		// The parent's pairs come first and these follow after a comma, so the product keys always
		// end the text.
		return super.fields() + ",productId:\"" + productId + "\",productNum:\"" + productNum + "\"";
	}
}
