/*
 * Carries six values as one object, three strings and three ints, filled either through the
 * six-argument constructor or field by field after the empty one; every accessor reads or writes
 * its field directly with no checks or conversion.
 */
package com.dg.jspxcx.bean;

public class MoniSubmitBean {
	private String cuoti;	
	private int subjectId;
	private int time;
	private int score;
	private String xyid;
	private String random;
	
	
	/**
	 * Leaves the strings null and the ints zero until setters run.
	 */
	public MoniSubmitBean() {
		
	}
	public MoniSubmitBean(String cuoti, int subjectId, int time, int score,
			String xyid, String random) {
		this.cuoti = cuoti;
		this.subjectId = subjectId;
		this.time = time;
		this.score = score;
		this.xyid = xyid;
		this.random = random;
	}
	
	public String getCuoti() {
		return cuoti;
	}
	public void setCuoti(String cuoti) {
		this.cuoti = cuoti;
	}
	public int getSubjectId() {
		return subjectId;
	}
	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public String getXyid() {
		return xyid;
	}
	public void setXyid(String xyid) {
		this.xyid = xyid;
	}
	public String getRandom() {
		return random;
	}
	public void setRandom(String random) {
		this.random = random;
	}
	
}
