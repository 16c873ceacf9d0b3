/*
 * Pairs a count kept as a String with a list of OptionContentbean; serializing it also serializes
 * each element, whose bitmaps drop out as transient.
 */
package com.dg.jspxcx.bean;

import java.io.Serializable;
import java.util.List;

public class Optionbean implements Serializable {

	private String totalNumber;
	private List<OptionContentbean> optionContentList;
	
	
	public Optionbean() {
		super();
	}
	/**
	 * Stores the list reference as given and does not keep totalNumber in step with its size.
	 */
	public Optionbean(String totalNumber,List<OptionContentbean> optionContentList) {
		this.totalNumber=totalNumber;
		this.optionContentList=optionContentList;
	}
	public String getTotalNumber() {
		return totalNumber;
	}
	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}
	public List<OptionContentbean> getOptionContentList() {
		return optionContentList;
	}
	public void setOptionContentList(List<OptionContentbean> optionContentList) {
		this.optionContentList = optionContentList;
	}
	
	
}
