package com.quamevan.cuse.dao;

import java.util.List;

/**
 * The cartProducts payload of shoppingCart.updateProduct and delProduct: a user and cart rows.
 */
public class CartProducts {

	private String userId;
	private List<ShoppingCarts> shoppingCarts;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShoppingCarts(List<ShoppingCarts> shoppingCarts) {
		this.shoppingCarts = shoppingCarts;
	}

	@Override
	public String toString() {
		StringBuilder rows = new StringBuilder();
		for (ShoppingCarts cart : shoppingCarts) {
			if (rows.length() > 0) {
				rows.append(',');
			}
			rows.append(cart);
		}
		return "{userId:\"" + userId + "\",shoppingCarts:[" + rows + "]}";
	}
}
