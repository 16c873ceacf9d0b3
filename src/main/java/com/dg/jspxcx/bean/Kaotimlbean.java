/*
 * Groups a question set's total, kept as a string, with three lists of strings: ids, answers and
 * question texts. The lists are stored and returned by reference, so changes made through a getter
 * show in the bean.
 */
package com.dg.jspxcx.bean;

import java.util.ArrayList;
import java.util.List;

public class Kaotimlbean {

	private String totalNumber;
	/**
	 * Typed as ArrayList, unlike the other two lists, so setIdList accepts only that class and its
	 * subclasses.
	 */
	private ArrayList<String> idList;
	private List<String> answerList;
	private List<String> kaotiStrList;

	public Kaotimlbean() {
	}

	public Kaotimlbean(String totalNumber, ArrayList<String> idList,
			List<String> answerList, List<String> kaotiStrList) {
		super();
		this.totalNumber = totalNumber;
		this.idList = idList;
		this.answerList = answerList;
		this.kaotiStrList = kaotiStrList;
	}

	public String getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}

	public ArrayList<String> getIdList() {
		return idList;
	}

	public void setIdList(ArrayList<String> idList) {
		this.idList = idList;
	}

	public List<String> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}

	public List<String> getKaotiStrList() {
		return kaotiStrList;
	}

	public void setKaotiStrList(List<String> kaotiStrList) {
		this.kaotiStrList = kaotiStrList;
	}

}
