/*
 * Holds ten values as one object, each kept as a String, set together through the ten-argument
 * constructor or singly through plain setters. Values that look numeric or time-based, such as
 * Score, ExamTime or BeginTime, stay text here, so any arithmetic or comparison needs parsing by
 * the caller.
 */
package com.dg.jspxcx.bean;

public class MoniXiangqingBean {
	private String CarTypeName;
	private String SubjectName;
	private String ElId;
	private String StuId;
	private String BeginTime;
	private String EndTime;
	private String Score;
	private String ExamTime;
	private String SubjectId;
	private String IpAddr;
	
	public MoniXiangqingBean() {
		super();
	}
	/**
	 * Takes its arguments in the order the fields are declared; since every one is a String,
	 * swapping two arguments still compiles.
	 */
	public MoniXiangqingBean(String carTypeName, String subjectName,
			String elId, String stuId, String beginTime, String endTime,
			String score, String examTime, String subjectId, String ipAddr) {
		super();
		// No this. prefix is needed because each parameter starts lower-case while its field
		// starts upper-case, so the names never shadow.
		CarTypeName = carTypeName;
		SubjectName = subjectName;
		ElId = elId;
		StuId = stuId;
		BeginTime = beginTime;
		EndTime = endTime;
		Score = score;
		ExamTime = examTime;
		SubjectId = subjectId;
		IpAddr = ipAddr;
	}
	public String getCarTypeName() {
		return CarTypeName;
	}
	public void setCarTypeName(String carTypeName) {
		CarTypeName = carTypeName;
	}
	public String getSubjectName() {
		return SubjectName;
	}
	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}
	public String getElId() {
		return ElId;
	}
	public void setElId(String elId) {
		ElId = elId;
	}
	public String getStuId() {
		return StuId;
	}
	public void setStuId(String stuId) {
		StuId = stuId;
	}
	public String getBeginTime() {
		return BeginTime;
	}
	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getScore() {
		return Score;
	}
	public void setScore(String score) {
		Score = score;
	}
	public String getExamTime() {
		return ExamTime;
	}
	public void setExamTime(String examTime) {
		ExamTime = examTime;
	}
	public String getSubjectId() {
		return SubjectId;
	}
	public void setSubjectId(String subjectId) {
		SubjectId = subjectId;
	}
	public String getIpAddr() {
		return IpAddr;
	}
	public void setIpAddr(String ipAddr) {
		IpAddr = ipAddr;
	}
	
	
}
