/*
 * Holds one cart row's id, product, count and selection flag, all as strings. toString writes them
 * out as one brace-wrapped record.
 */
package com.quamevan.cuse.dao;

/**
 * One cart row of a CartProducts payload.
 */
public class ShoppingCarts {

	private String id;
	private String productId;
	private String productNum;
	/**
	 * Kept as text, with no check; toString writes whatever was set, and null for a field that was
	 * never set.
	 */
	private String isSelect;

	public void setId(String id) {
		this.id = id;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public String toString() {
		// Written like InvoiceStr: unquoted keys, every value in quotes.
		return "{id:\"" + id + "\",productId:\"" + productId + "\",productNum:\""
				+ productNum + "\",isSelect:\"" + isSelect + "\"}";
	}
}
