/*
 * Keeps seven String values as a single Serializable object, built either all at once through the
 * seven-argument constructor or step by step through setters. Because every field is a String,
 * default Java serialization handles it with no custom hooks.
 */
package com.dg.jspxcx.bean;

import java.io.Serializable;

public class Xyxx  implements Serializable {
	private String xybh;
	private String xyName;
	private String idcard;
	private String chexing;
	private String pxjg;
	private String xyPhone;
	private String xyEmail;
	
	
	public Xyxx() {
		super();
	}
	/**
	 * Parameters follow declaration order starting with xybh; none are checked, so null or empty
	 * values pass straight into the fields.
	 */
	public Xyxx(String xybh, String xyName, String idcard, String chexing,
			String pxjg, String xyPhone, String xyEmail) {
		super();
		this.xybh = xybh;
		this.xyName = xyName;
		this.idcard = idcard;
		this.chexing = chexing;
		this.pxjg = pxjg;
		this.xyPhone = xyPhone;
		this.xyEmail = xyEmail;
	}
	public String getXybh() {
		return xybh;
	}
	public void setXybh(String xybh) {
		this.xybh = xybh;
	}
	public String getXyName() {
		return xyName;
	}
	public void setXyName(String xyName) {
		this.xyName = xyName;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getChexing() {
		return chexing;
	}
	public void setChexing(String chexing) {
		this.chexing = chexing;
	}
	public String getPxjg() {
		return pxjg;
	}
	public void setPxjg(String pxjg) {
		this.pxjg = pxjg;
	}
	public String getXyPhone() {
		return xyPhone;
	}
	public void setXyPhone(String xyPhone) {
		this.xyPhone = xyPhone;
	}
	public String getXyEmail() {
		return xyEmail;
	}
	public void setXyEmail(String xyEmail) {
		this.xyEmail = xyEmail;
	}
	
}
