/*
 * A plain bean for one order in a list: its id, code, date and status, all kept as strings, plus
 * listchid, the ChildDao rows of that order. It has only getters and setters and checks nothing.
 */
package com.quamevan.cuse.dao;

import java.util.List;

/**
 * One order of an order list, with its products as ChildDao rows.
 */
public class ParentDao {

	private String id;
	private String orderCode;
	private String orderDate;
	private String orderStatus;
	/**
	 * The setter stores the caller's list as it is, without copying it, so this object and the
	 * caller share one list and later changes show on both sides.
	 */
	private List<ChildDao> listchid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public List<ChildDao> getListchid() {
		return listchid;
	}

	public void setListchid(List<ChildDao> listchid) {
		this.listchid = listchid;
	}
}
