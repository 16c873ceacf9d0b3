/*
 * Models one option as strings plus a checked flag, an image path and an in-memory bitmap, filled
 * through the eight-argument constructor or setters. The answer marker is kept as a String while
 * the checked state is a boolean, so the two are tested differently.
 */
package com.dg.jspxcx.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Serializable so it can travel between components; the bitmap is left out.
 */
public class OptionContentbean implements Serializable {

	private String answerBh;
	private String optionSeq;
	private String kaotiBh;
	private String optionDesc;
	private String isAnswer;
	private boolean isCheck;
	private String optionImagePath;
	/**
	 * Being transient, this is null in any copy rebuilt by deserialization; only optionImagePath
	 * still points at the image then.
	 */
	private transient Bitmap optionBitMap;

	public OptionContentbean() {
		super();
	}

	public OptionContentbean(String answerBh, String optionSeq,
			String kaotiBh, String optionDesc, String isAnswer,boolean isCheck,String optionImagePath,Bitmap optionBitmap) {
		this.answerBh = answerBh;
		this.optionSeq = optionSeq;
		this.kaotiBh = kaotiBh;
		this.optionDesc = optionDesc;
		this.isAnswer = isAnswer;
		this.isCheck=isCheck;
		this.optionImagePath=optionImagePath;
		// Assigned without this. because the parameter optionBitmap differs in case from the
		// field.
		optionBitMap=optionBitmap;
	}
	
	
	public String getOptionImagePath() {
		return optionImagePath;
	}

	public void setOptionImagePath(String optionImagePath) {
		this.optionImagePath = optionImagePath;
	}
	
	
	public Bitmap getOptionBitMap() {
		return optionBitMap;
	}

	public void setOptionBitMap(Bitmap optionBitMap) {
		this.optionBitMap = optionBitMap;
	}

	/**
	 * This getter and setCheck below form a bean property named check rather than isCheck.
	 */
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getAnswerBh() {
		return answerBh;
	}

	public void setAnswerBh(String answerBh) {
		this.answerBh = answerBh;
	}

	public String getOptionSeq() {
		return optionSeq;
	}

	public void setOptionSeq(String optionSeq) {
		this.optionSeq = optionSeq;
	}

	public String getKaotiBh() {
		return kaotiBh;
	}

	public void setKaotiBh(String kaotiBh) {
		this.kaotiBh = kaotiBh;
	}

	public String getOptionDesc() {
		return optionDesc;
	}

	public void setOptionDesc(String optionDesc) {
		this.optionDesc = optionDesc;
	}

	public String getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(String isAnswer) {
		this.isAnswer = isAnswer;
	}

}
