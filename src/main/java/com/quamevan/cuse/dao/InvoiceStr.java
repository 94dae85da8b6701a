/*
 * Holds an order's invoice choices as five strings and a nested Notes object, each behind a plain
 * getter and setter, with no checks on any value. toString renders all six as one brace-wrapped,
 * JSON-like line.
 */
package com.quamevan.cuse.dao;

public class InvoiceStr {
	private String vatInvoiceid;
	private String isInvoice;
	private String invoiceCategory;
	private String invoiceType;
	private String invoiceHeader;
	private Notes notes;
	  
	public Notes getNotes() {
		return notes;
	}

	public void setNotes(Notes notes) {
		this.notes = notes;
	}

	public String getVatInvoiceid() {
		return vatInvoiceid;
	}

	public void setVatInvoiceid(String vatInvoiceid) {
		this.vatInvoiceid = vatInvoiceid;
	}



	public String getIsInvoice() {
		return isInvoice;
	}

	public void setIsInvoice(String isInvoice) {
		this.isInvoice = isInvoice;
	}

	public String getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(String invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	public String getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(String invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	@Override
	public String toString() {
		// Keys are unquoted and every value, notes included, is placed inside double quotes
		// exactly as it stands; notes prints through its own toString, and a null notes or field
		// shows as null inside the quotes.
		return "{isInvoice:\"" + isInvoice+ "\","+
				"vatInvoiceid:\"" + vatInvoiceid
				+"\", invoiceCategory:\""+invoiceCategory 
          + "\", invoiceType:\"" + invoiceType + "\", invoiceHeader:\""+invoiceHeader+"\",notes:\""+notes+"\"}"  ;
	}

	

	
	
	
	
}
