/*
 * Parses server replies with org.json into the values the screens use: the Value status string, a
 * required Score, and the exam list as a Kaotimlbean. getInstence hands out one shared instance,
 * created lazily on the first call.
 */
package com.dg.jspxcx.util;

import com.dg.jspxcx.bean.Kaotimlbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的JSON
 */
public class PaseJsonUtil {
	private static PaseJsonUtil paseJsonUtil = null;

	public static synchronized PaseJsonUtil getInstence() {
		if (paseJsonUtil == null) {
			paseJsonUtil = new PaseJsonUtil();
		}
		return paseJsonUtil;
	}

	/**
	 * 返回状态Value；空输入返回null，解析失败返回""
	 */
	public String parseState(String jsonStr) {
		if (jsonStr == null || "".equals(jsonStr)) {
			return null;
		}
		String value = "";
		try {
			value = new JSONObject(jsonStr).getString("Value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 提交学时要求的分数，0为不校验
	 */
	public int parseScore(String jsonStr) {
		try {
			// optInt gives 0 when Score is absent or not numeric, so only unparseable JSON reaches
			// the catch.
			return new JSONObject(jsonStr).optInt("Score", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 解析考题目录
	 */
	public Kaotimlbean getKaotidg(String jsonStr) {
		ArrayList<String> idList = new ArrayList<String>();
		List<String> answerList = new ArrayList<String>();
		List<String> kaotiStrList = new ArrayList<String>();
		try {
			JSONArray array = new JSONObject(jsonStr).getJSONArray("Data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				// Each id is stored wrapped in double quotes; ExamId 12, for example, is stored as
				// "12" with the quote marks included.
				idList.add("\"" + obj.getString("ExamId").trim() + "\"");
				answerList.add(obj.getString("Answer").trim());
				kaotiStrList.add(obj.getString("Question").trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The count passed first is the size of the id list as a string. A parse error ends the
		// loop early, and whatever was collected before it is still returned.
		return new Kaotimlbean(String.valueOf(idList.size()), idList, answerList, kaotiStrList);
	}
}
