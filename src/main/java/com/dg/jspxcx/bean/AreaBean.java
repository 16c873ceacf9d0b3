/*
 * Holds one area's code, short and full names, identifier and web interface address as plain
 * strings. Values are set through the constructor or the setters, with no checks.
 */
package com.dg.jspxcx.bean;

public class AreaBean {
	private String AreaCode;// 地区编码
	private String AreaName;// 地区名称
	private String AreaFullName;// 地区全名
	private String States;// 唯一标识
	private String WebApi;// web接口地址

	/**
	 * Arguments are stored in field order: code, short name, full name, identifier, then interface
	 * address.
	 */
	public AreaBean(String areaCode, String areaName, String areaFullName,
			String states, String webApi) {
		super();
		AreaCode = areaCode;
		AreaName = areaName;
		AreaFullName = areaFullName;
		States = states;
		WebApi = webApi;
	}

	public String getAreaCode() {
		return AreaCode;
	}

	public void setAreaCode(String areaCode) {
		AreaCode = areaCode;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getAreaFullName() {
		return AreaFullName;
	}

	public void setAreaFullName(String areaFullName) {
		AreaFullName = areaFullName;
	}

	public String getStates() {
		return States;
	}

	public void setStates(String states) {
		States = states;
	}

	public String getWebApi() {
		return WebApi;
	}

	public void setWebApi(String webApi) {
		WebApi = webApi;
	}

}
