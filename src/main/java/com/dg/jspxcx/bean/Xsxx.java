/*
 * Groups five String values, three of them time amounts, set through the five-argument constructor
 * or individual setters with no parsing.
 */
package com.dg.jspxcx.bean;

public class Xsxx {
	private String typeName;
	private String needTime;
	private String haveTime;
	/**
	 * Stored as given; nothing here derives it from needTime and haveTime, so the three can
	 * disagree.
	 */
	private String leftTime;
	private String auditState;
	
	
	public Xsxx() {
		super();
	}
	/**
	 * Argument order matches declaration order with auditState last; all are Strings, so a mix-up
	 * still compiles.
	 */
	public Xsxx(String typeName, String needTime, String haveTime,
			String leftTime,String auditState) {
		super();
		this.typeName = typeName;
		this.needTime = needTime;
		this.haveTime = haveTime;
		this.leftTime = leftTime;
		this.auditState = auditState;
	}
	
	public String getAuditState() {
		return auditState;
	}
	public void setAuditState(String auditState) {
		this.auditState = auditState;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getNeedTime() {
		return needTime;
	}
	public void setNeedTime(String needTime) {
		this.needTime = needTime;
	}
	public String getHaveTime() {
		return haveTime;
	}
	public void setHaveTime(String haveTime) {
		this.haveTime = haveTime;
	}
	public String getLeftTime() {
		return leftTime;
	}
	public void setLeftTime(String leftTime) {
		this.leftTime = leftTime;
	}
	
}
