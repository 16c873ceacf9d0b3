/*
 * Holds one node of the course tree, either a chapter or a video, with its parent id, media path,
 * watched flag, length and ordering fields. The constructor fills only the data fields. Level,
 * expanded state and children start at their defaults and are set by whatever builds and displays
 * the tree.
 */
package com.dg.jspxcx.bean;

import java.util.ArrayList;

/**
 * 树形目录的节点：章节("c"+id)或视频("v"+id)
 */
public class TreenBean {
	private String id;
	private String name;
	private String pid;
	private String path;
	private String isLook;
	private int videoLength;
	private int sort;
	private int index;
	private int level = 0;
	private boolean expanded = false;
	/**
	 * Becomes true on the first addChild and is never set back, since nothing removes children.
	 */
	private boolean mhasChild = false;
	/**
	 * getChildList hands out this same list, not a copy.
	 */
	private ArrayList<TreenBean> childList = new ArrayList<TreenBean>();

	public TreenBean(String id, String name, String pid, String path, String isLook,
			int videoLength, int sort, int index) {
		this.id = id;
		this.name = name;
		this.pid = pid;
		this.path = path;
		this.isLook = isLook;
		this.videoLength = videoLength;
		this.sort = sort;
		this.index = index;
	}

	public void addChild(TreenBean child) {
		childList.add(child);
		mhasChild = true;
	}

	public ArrayList<TreenBean> getChildList() {
		return childList;
	}

	public boolean isMhasChild() {
		return mhasChild;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public int getSort() {
		return sort;
	}

	public String getPath() {
		return path;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public String getIsLook() {
		return isLook;
	}

	public void setIsLook(String isLook) {
		this.isLook = isLook;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
