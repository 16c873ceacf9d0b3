/*
 * Holds one record of a theory video study session. It has ids for the record, student, video,
 * category and subject, the subject and video names, the begin, end and valid study times, and an
 * IP address. Every value, times included, is a String, so any parsing or time arithmetic is left
 * to the code that reads the bean.
 */
package com.dg.jspxcx.bean;

public class LilunXiangqingBean {

	private String VlId;// vl_id
	private String SubjectName;// 科目名称
	private String VideoName;// 视频名称
	private String StuId;// 学生ID
	private String BeginTime;// 开始学习时间
	private String EndTime;// 结束学习时间
	private String ValidStuTime;// 有效学习时间
	private String ColId;// 大分类ID
	private String VideoId;// 视频ID
	private String IpAddr;// IP
	private String SubjectId;// 科目ID

	/**
	 * Leaves every field null, to be filled in through the setters.
	 */
	public LilunXiangqingBean() {

	}

	/**
	 * Arguments follow field order, from the record id to the subject id. All are Strings, so two
	 * swapped arguments still compile.
	 */
	public LilunXiangqingBean(String vlId, String subjectName,
			String videoName, String stuId, String beginTime, String endTime,
			String validStuTime, String colId, String videoId, String ipAddr,
			String subjectId) {
		super();
		VlId = vlId;
		SubjectName = subjectName;
		VideoName = videoName;
		StuId = stuId;
		BeginTime = beginTime;
		EndTime = endTime;
		ValidStuTime = validStuTime;
		ColId = colId;
		VideoId = videoId;
		IpAddr = ipAddr;
		SubjectId = subjectId;
	}

	public String getVlId() {
		return VlId;
	}

	public void setVlId(String vlId) {
		VlId = vlId;
	}

	public String getSubjectName() {
		return SubjectName;
	}

	public void setSubjectName(String subjectName) {
		SubjectName = subjectName;
	}

	public String getVideoName() {
		return VideoName;
	}

	public void setVideoName(String videoName) {
		VideoName = videoName;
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

	/**
	 * Returned as stored; nothing here checks it against the begin and end times.
	 */
	public String getValidStuTime() {
		return ValidStuTime;
	}

	public void setValidStuTime(String validStuTime) {
		ValidStuTime = validStuTime;
	}

	public String getColId() {
		return ColId;
	}

	public void setColId(String colId) {
		ColId = colId;
	}

	public String getVideoId() {
		return VideoId;
	}

	public void setVideoId(String videoId) {
		VideoId = videoId;
	}

	public String getIpAddr() {
		return IpAddr;
	}

	public void setIpAddr(String ipAddr) {
		IpAddr = ipAddr;
	}

	public String getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(String subjectId) {
		SubjectId = subjectId;
	}

}
