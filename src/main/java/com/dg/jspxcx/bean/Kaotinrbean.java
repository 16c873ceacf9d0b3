/*
 * Holds one exam question: number, text, type, score, picture path, options, result, whether it
 * was answered and answered correctly, SWF and GIF flags, and an explanation. It implements
 * Serializable, but the image map and the GIF drawable are transient. Both are therefore null in a
 * deserialized copy until they are set again.
 */
package com.dg.jspxcx.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class Kaotinrbean implements Serializable {

	private String kaotibh;
	private String content; // 题目
	private String examType; // 题目类型
	private String score; // 分值
	private String picPath; // 图片的路径
	/**
	 * Not transient, so serialization writes it too. If the object held here is not Serializable,
	 * serialization throws NotSerializableException.
	 */
	private Optionbean optionBean; // 选项对象
	private String result;

	/**
	 * isDo and doRight default to false, so a new bean counts as not answered and not correct.
	 */
	private boolean isDo;
	private boolean isSWF = false;
	private boolean isGIF = false;

	/**
	 * Images for the question, keyed by string; not serialized, like the GIF.
	 */
	private transient Map<String, Bitmap> bitMap;

	private boolean doRight;
	private String explain;
	/**
	 * Transient, so it is skipped when the bean is serialized and comes back null.
	 */
	private transient GifDrawable gifDrawable;
	



	public GifDrawable getGifDrawable() {
		return gifDrawable;
	}

	public void setGifDrawable(GifDrawable gifDrawable) {
		this.gifDrawable = gifDrawable;
	}

	public boolean isGIF() {
		return isGIF;
	}

	public void setGIF(boolean isGIF) {
		this.isGIF = isGIF;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public boolean isSWF() {
		return isSWF;
	}

	public void setSWF(boolean isSWF) {
		this.isSWF = isSWF;
	}

	public boolean isDo() {
		return isDo;
	}

	public void setDo(boolean isDo) {
		this.isDo = isDo;
	}

	public boolean isDoRight() {
		return doRight;
	}

	public void setDoRight(boolean doRight) {
		this.doRight = doRight;
	}

	/**
	 * Leaves strings and references null and all four flags false.
	 */
	public Kaotinrbean() {
	}

	/**
	 * The two booleans after bitMap come as doRight then isDo.
	 */
	public Kaotinrbean(String kaotibh, String content, String examType,
			String score, String picPath, Optionbean optionBean, String result,
			Map<String, Bitmap> bitMap, boolean doRight, boolean isDo,
			boolean isSWF, String explain, boolean isGIF, GifDrawable gifDrawable) {
		super();
		this.kaotibh = kaotibh;
		this.content = content;
		this.examType = examType;
		this.score = score;
		this.picPath = picPath;
		this.optionBean = optionBean;
		this.result = result;
		this.bitMap = bitMap;
		this.doRight = doRight;
		this.isDo = isDo;
		this.isSWF = isSWF;
		this.isGIF = isGIF;
		this.explain = explain;
		this.gifDrawable = gifDrawable;

	}

	public Map<String, Bitmap> getBitMap() {
		return bitMap;
	}

	public void setBitMap(Map<String, Bitmap> bitMap) {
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
