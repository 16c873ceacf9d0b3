/*
 * Holds one question as kept for review: its text, type, score, picture path, options, result, one
 * Bitmap, a GifDrawable, and extra strings for car type, an error record id and answers. Every
 * field is set and read through plain accessors with no checks. Unlike Kaotinrbean, it is not
 * Serializable and carries a single Bitmap instead of a keyed map.
 */
package com.dg.jspxcx.bean;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

public class Cuotibean {

	private String kaotibh;
	private String content;
	private String examType;
	private String score;
	private String picPath;
	private Optionbean optionBean;
	private String result;
    private Bitmap bitMap;
    private String CarType;
    private  String ErrId;
    private  String Erran;
    private  String Answer;
    private boolean isSWF;
    private boolean isGIF;
    private String explain;
    private GifDrawable gifDrawable;
    
    
	


	public GifDrawable getGifDrawable() {
		return gifDrawable;
	}

	public void setGifDrawable(GifDrawable gifDrawable) {
		this.gifDrawable = gifDrawable;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public boolean isGIF() {
		return isGIF;
	}

	/**
	 * Only stores the flag; nothing here ties it to gifDrawable being set, and setSWF works the
	 * same way.
	 */
	public void setGIF(boolean isGIF) {
		this.isGIF = isGIF;
	}

	

	

	public String getCarType() {
		return CarType;
	}

	public void setCarType(String carType) {
		CarType = carType;
	}

	public String getErrId() {
		return ErrId;
	}

	public void setErrId(String errId) {
		ErrId = errId;
	}

	public String getErran() {
		return Erran;
	}

	public void setErran(String erran) {
		Erran = erran;
	}

	/**
	 * Leaves every reference field null and both flags false, to be filled in through the setters.
	 */
	public Cuotibean() {
	}
   
	
	
	public boolean isSWF() {
		return isSWF;
	}

	public void setSWF(boolean isSWF) {
		this.isSWF = isSWF;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}
	
	
	/**
	 * Arguments map to fields in the order given.
	 */
	public Cuotibean(String kaotibh, String content, String examType,
			String score, String picPath, Optionbean optionBean, String result,
			Bitmap bitMap, String CarType, String ErrId,
			String Erran, String Answer,boolean isSWF,String explain,boolean isGIF,GifDrawable gifDrawable) {
		// The trailing parameters run isSWF, explain, isGIF, gifDrawable, an order that differs
		// from the field declarations.
		super();
		this.kaotibh = kaotibh;
		this.content = content;
		this.examType = examType;
		this.score = score;
		this.picPath = picPath;
		this.optionBean = optionBean;
		this.result = result;
		this.bitMap = bitMap;
		this.CarType = CarType;
		this.ErrId = ErrId;
		this.Erran = Erran;
		this.Answer = Answer;
		this.isSWF=isSWF;
		this.isGIF=isGIF;
		this.explain=explain;
		this.gifDrawable=gifDrawable;
	}

	public Bitmap getBitMap() {
		return bitMap;
	}

	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getKaotibh() {
		return kaotibh;
	}

	public void setKaotibh(String kaotibh) {
		this.kaotibh = kaotibh;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public Optionbean getOptionBean() {
		return optionBean;
	}

	public void setOptionBean(Optionbean optionBean) {
		this.optionBean = optionBean;
	}

}
