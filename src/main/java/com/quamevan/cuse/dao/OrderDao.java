/*
 * Wraps one list of ParentDao order entries behind a getter and setter.
 */
package com.quamevan.cuse.dao;

import java.util.List;

public class OrderDao {

	private List<ParentDao> listparent;

	public List<ParentDao> getListparent() {
		return listparent;
	}

	public void setListparent(List<ParentDao> listparent) {
		this.listparent = listparent;
	}
	
	
	
}
