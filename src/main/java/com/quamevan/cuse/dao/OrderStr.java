/*
 * Holds the delivery, contact, payment and user values, each set on its own. toString wraps the
 * pairs that fields builds in one pair of braces. A subclass such as OrderIntegrationStr extends
 * the text by overriding fields, not toString.
 */
package com.quamevan.cuse.dao;

/**
 * The orderStr payload of a cart order: where it goes and how it is paid.
 */
public class OrderStr {

	private String deliveryId;
	private String linkTel;
	private String linkMan;
	private String linkAddress;
	private String payType;
	private String userId;

	public void setDeliveryId(String deliveryId) {
		this.deliveryId = deliveryId;
	}

	public void setLinkTel(String linkTel) {
		this.linkTel = linkTel;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public void setLinkAddress(String linkAddress) {
		this.linkAddress = linkAddress;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The key:"value" pairs inside the braces, for subclasses to extend. */
	protected String fields() {
		// A field that was never set is written as null inside its quotes, e.g. payType:"null".
		return "deliveryId:\"" + deliveryId + "\",linkTel:\"" + linkTel + "\",linkMan:\""
				+ linkMan + "\",linkAddress:\"" + linkAddress + "\",payType:\"" + payType
				+ "\",userId:\"" + userId + "\"";
	}

	@Override
	public String toString() {
		// Only this method adds the braces, so whatever an override of fields returns ends up
		// inside the same pair.
		return "{" + fields() + "}";
	}
}
