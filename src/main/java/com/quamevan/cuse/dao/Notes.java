/*
 * Carries six string fields, read and written one by one through getters and setters; InvoiceStr
 * embeds one instance and prints it through toString.
 */
package com.quamevan.cuse.dao;

public class Notes {
	private String voiceAccount;
	private String voiceAddress;
	private String voiceBank;
	private String voiceName;
	private String voiceNumber;
	private String voiceTel;
	public String getVoiceAccount() {
		return voiceAccount;
	}
	public void setVoiceAccount(String voiceAccount) {
		this.voiceAccount = voiceAccount;
	}
	public String getVoiceAddress() {
		return voiceAddress;
	}
	public void setVoiceAddress(String voiceAddress) {
		this.voiceAddress = voiceAddress;
	}
	public String getVoiceBank() {
		return voiceBank;
	}
	public void setVoiceBank(String voiceBank) {
		this.voiceBank = voiceBank;
	}
	public String getVoiceName() {
		return voiceName;
	}
	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}
	public String getVoiceNumber() {
		return voiceNumber;
	}
	public void setVoiceNumber(String voiceNumber) {
		this.voiceNumber = voiceNumber;
	}
	public String getVoiceTel() {
		return voiceTel;
	}
	public void setVoiceTel(String voiceTel) {
		this.voiceTel = voiceTel;
	}
	@Override
	public String toString() {
		// Joins the six fields with bare commas in declaration order, with no spaces or quoting; a
		// null field prints as null, so the result has at least five commas.
		return  voiceAccount + ","
				+ voiceAddress + ","
				+ voiceBank + "," + voiceName
				+ "," + voiceNumber + ","
				+ voiceTel  ;
	}
	
	
	
	
	
}
