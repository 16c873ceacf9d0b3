/*
 * Shows a course outline, parsed from the JSON "data" extra, as an expandable list, and plays
 * videos from its leaf rows. It follows each playback with a quiz or a study-hours submission.
 * onCreate builds the TreenBean tree through initData and converJsonTree, and shows its roots in
 * visibleNodes. GetPlayconfig then fetches the continuous-play setting and, when continuous play
 * is on, flattens the videos into videoList. playVideo sends a start request on a worker thread,
 * which also parses the quiz into fields, and opens VideoPlayer for a result. onActivityResult
 * stores what the player reports, and onResume uses it to run showDati or submitXueshi. Server
 * replies come back to the UI thread through myHandler, which may play the next video.
 */
package com.dg.jspxcx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.adapter.OptionAdapter;
import com.dg.jspxcx.adapter.TreeViewAdapter;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.bean.TreenBean;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.StringUtils;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 树形目录
 */
public class TreeViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private Button btn_back;// 返回button
	/**
	 * Rows currently shown in the list, in display order. Expanding a row inserts its children
	 * right after it, and collapsing removes the rows below it with a deeper level. The adapter
	 * holds this same list, so each change needs notifyDataSetChanged.
	 */
	private ArrayList<TreenBean> visibleNodes = new ArrayList<TreenBean>();
	private boolean handExit = false;// 是否手动退出
	/**
	 * Videos in depth-first Sort order, filled by sort only when playconfig is not 1. videoIndex
	 * points into it for auto-advance.
	 */
	private ArrayList<TreenBean> videoList = new ArrayList<TreenBean>();// 所有的视频列表，用于播放使用
	private int videoIndex = 0;// 播放视频角标
	private TreeViewAdapter treeViewAdapter = null;
	private String treeDataResult = null;//传入的树形结构数据
	
	/**
	 * Set by playVideo and cleared in onResume, so the after-playback handling runs once for each
	 * launch.
	 */
	private boolean isStart = false;// 是否开始加载
	/**
	 * Numeric id reported back by the player; submitXueshi sends nothing while it is not positive.
	 */
	private int videoId = -1;//当前正在播放的视频ID
	/**
	 * Prefixed key such as "v12", which updateGreen matches against row ids.
	 */
	private String sVideoId = "";//当前播放的视频的ID
	private int videoTime = 0;//当前播放视频的总时长
	/**
	 * Set from the start-video response; "2" and "3" show a quiz, while "1" records hours
	 * directly.
	 */
	private String rule = "1";//当前的答题规则
	private String kttitle;//考题标题
	private String imagePath;//考题的图片
	private String ktlx;//考题类型
	private String VideoExamId;//考题ID
	private String answerA;
	private String answerB;
	private String answerC;
	private String answerD;
	private String answer;
	/**
	 * Rebuilt by paseTreeViewKaoti on the playVideo worker thread, and shown and checked by the
	 * quiz dialog.
	 */
	private List<OptionContentbean> optionContentList = new ArrayList<OptionContentbean>();//当前播放的视频的答题选项
	private int guidingTime = 0;//规定时间
	private boolean luruxueshi = true;//是否录入学时
	private int playTime = 0;//当前已经播放的时长
	private boolean videoFinish = false;//当前视频结束了吗
	/**
	 * Stays 1 until GetPlayconfig stores the server value; any value other than 1 builds
	 * videoList.
	 */
	private int playconfig = 1;//连续播放规则，1不连续，2答题后连续，3答对才连续
	private static final int SUB_FAIL = 1;
	private static final int SUB_XUESHI = 2;
	/**
	 * Counts submit attempts for the retry limit in myHandler; a successful submit resets it to 0.
	 */
	private int subCount = 0;
	private boolean answerTrue = false;//答对了吗？
	private boolean isdo = false;//是否答题了
	private ListView treeList;
	
	/**
	 * Running counter handed to each parsed node in parse order.
	 */
	private int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treelist);
		SysApplication.getInstance().addActivity(this);
		treeList = (ListView) findViewById(R.id.treelist);
		btn_back = (Button) findViewById(R.id.btn_tree_back);
		btn_back.setOnClickListener(this);
		
		Intent intent = getIntent();
		if(intent!=null){
			treeDataResult = intent.getStringExtra("data");
			initData(treeDataResult);//解析树形数据
		}
		
		// The adapter gets visibleNodes itself, so the later expand and collapse edits show up
		// after notifyDataSetChanged.
		treeViewAdapter = new TreeViewAdapter(TreeViewActivity.this,
				R.layout.outline, visibleNodes);
		treeList.setAdapter(treeViewAdapter);
		treeList.setOnItemClickListener(this);
		
		// Started after initData, so its onPreExecute snapshot already holds the root nodes.
		new GetPlayconfig().execute();
	}
	
	/**
	 * Appends the video nodes under treenBeanList to videoList in depth-first order. Siblings are
	 * ordered by their 1-based Sort slot, and a Sort of 0 or less goes to slot 0. For example,
	 * children v5 (Sort 1) and c2 (Sort 2), where c2 holds v7, give videoList v5, v7. It returns
	 * the videoList field itself.
	 */
	private ArrayList<TreenBean> sort(ArrayList<TreenBean>  treenBeanList){
		//如果连续播放，则按顺序排列
		if(treenBeanList.size()>0){
			TreenBean[]linkList = new TreenBean[treenBeanList.size()];
			for(int j=0;j<treenBeanList.size();j++){
				TreenBean element = treenBeanList.get(j);
				int sort = element.getSort();
				if(sort>0){
					linkList[sort-1] = element;
				}else{
					linkList[0] = element;
				}
			}
			for(int k=0;k<linkList.length;k++){
				TreenBean linkTreen = linkList[k];
				if(linkTreen!=null){
					// Only keys built with the "v" prefix are videos; chapter keys start with "c".
					if(linkTreen.getId().contains("v")){
						videoList.add(linkTreen);
					}
					ArrayList<TreenBean>list = linkTreen.getChildList();
					// The recursive call returns the same videoList field, so this assignment
					// keeps the same list. A node's subtree is finished before its next sibling.
					videoList = sort(list);
				}
			}
		}
		return videoList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*视频播放结束后，根据答题规则弹出考题或录入学时*/
		if (isStart && videoFinish) {
			Log.d("TreeView","视频结束------- ------playTime="+playTime+",videoTime ="+videoTime);
			isStart = false;
			// A partial viewing still shows the quiz for rules 2 and 3. Because isEnd is false, a
			// correct answer there records no hours. Under rule 1 nothing happens.
			if(playTime < videoTime){
				if(rule.equals("2") || rule.equals("3")){
					showDati(false);
				}
			}else{
				updateGreen();//修改播放视频的权限
				/*没有考题，直接录入学时，并结束本次学习*/
				if (rule.equals("1")) {
					// luruxueshi becomes false once myHandler receives a -10 or -11 quota code.
					if(luruxueshi){
						submitXueshi(true);// 没有考题，不因答题停止连续播放
					}else{
						Toast.makeText(this, "学时已满，不录入学时", Toast.LENGTH_SHORT).show();
						/*不录入学时，继续播放下一个视频*/
						if (playconfig != 1) {// 连续播放，非手动退出
							if (!handExit) {
								videoIndex = videoIndex + 1;
								if (videoIndex < videoList.size()) {
									TreenBean bean = videoList
											.get(videoIndex);
									playVideo(bean);
								}
							}
						}
					}
				}else if(rule.equals("2") || rule.equals("3")){//答题规则
					showDati(true);
				}
			}
		}
	}
	/**
	 * 增加已经播放的视频的权限,将颜色变成绿色
	 */
	private void updateGreen() {
		// Only visible rows are searched, matched on the prefixed key; the loop stops at the first
		// match.
		for(int i=0;i<visibleNodes.size();i++){
			TreenBean bean = visibleNodes.get(i);
			if(bean.getId().equals(sVideoId)){
				bean.setIsLook("true");
				break;
			}
		}
		treeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 考题的错误规则分两种：1一次答对为正确，2所有正确选项都选为正确
	 * answerTrue：为答对标识
	 * isdo：为是否答题标识，可以控制是否继续播放下一个视频
	 */
	private void showDati(final boolean isEnd) {
		// Reset for each dialog, because the continuation checks below read these flags.
		answerTrue = false;
		isdo = false;
		// ktlx is set only when paseTreeViewKaoti found an exam; otherwise the no-quiz branch at
		// the bottom runs.
		if (ktlx != null) {
			View view = LayoutInflater.from(TreeViewActivity.this).inflate(
					R.layout.treekaoti, null);
			final TextView tx_title = (TextView) view
					.findViewById(R.id.kaoti_title);
			final ImageView img = (ImageView) view
					.findViewById(R.id.kaoti_image);
			if (imagePath != null && !"".equals(imagePath)) {
				// 下载图片
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Bitmap bitmap = Tools.getInstance().getBitmap(imagePath);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								img.setImageBitmap(bitmap);
							}
						});
					}
				}).start();
			}
			final ListView lv = (ListView) view.findViewById(R.id.optionList);
			// 考试列表
			final OptionAdapter adapter = new OptionAdapter(
					TreeViewActivity.this, 0, optionContentList, false);
			lv.setAdapter(adapter);
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					TreeViewActivity.this);
			builder.setView(view);

			tx_title.setText(kttitle);
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Multi-choice ("3") toggles each option on its own. Other types act like
					// radio buttons: tapping an option selects it and clears the rest, and tapping
					// the selected one again clears all of them.
					if (ktlx.equals("3")) {
						OptionContentbean bean = optionContentList.get(position);
						if (bean.isCheck()) {
							bean.setCheck(false);
						}else{
							bean.setCheck(true);
						}
					}else{
						for (int i = 0; i < optionContentList.size(); i++) {
							OptionContentbean bean = optionContentList.get(i);
							if (position == i) {
								if (bean.isCheck()) {
									bean.setCheck(false);
								}else{
									bean.setCheck(true);
								}
							} else {
								bean.setCheck(false);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.dialog_btn_sure,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When true, myHandler continues playback after the submit reply, so
							// the checks below skip advancing here and the next video is not
							// started twice.
							boolean enterSubmitXueshi = false;
							// At most one option can be checked in these types, so answerTrue is
							// true exactly when the checked option has IsAnswer "1".
							if (!ktlx.equals("3")) {
								for (int j = 0; j < optionContentList
										.size(); j++) {
									OptionContentbean contentBean = optionContentList
											.get(j);
									if (contentBean.isCheck()) {//已经做题了
										isdo = true;
									}
									if(contentBean.isCheck() && contentBean.getIsAnswer().equals("1")){
										answerTrue = true;//当前选项选对了
									}
								}
							} else {
								// Counts the correct options, the correctly checked ones and all
								// checked ones. Example with correct A and C: checking A and C
								// gives 2, 2, 2 and counts as correct. Checking A, B and C gives
								// 2, 2, 3 and is wrong. Checking only A gives 2, 1, 1 and is also
								// wrong.
								int xuanxianggeshu = 0;
								int daduigeshu = 0;
								int xuanzegeshu = 0;// 选了的个数
								for (int j = 0; j < optionContentList
										.size(); j++) {
									OptionContentbean contentBean = optionContentList
											.get(j);
									if (contentBean.isCheck()) {
										isdo = true ;
										xuanzegeshu++;
									}
									if (contentBean
											.getIsAnswer().equals("1")) {// 正确的个数
										xuanxianggeshu++;
										if (contentBean.isCheck()) {
											daduigeshu++;
										}
									}
								}
								/*正确选项个数 == 答对个数 == 选了的个数*/
								if(xuanxianggeshu == daduigeshu && xuanzegeshu == daduigeshu){
									answerTrue = true;
								}
							}
							// Rule 2 records hours only for a correct answer after a full viewing,
							// and only while luruxueshi is set.
							if (rule.equals("2")) {
								if (answerTrue) {//回答正确
									if (luruxueshi) {
										if(isEnd){
											enterSubmitXueshi = true;
											submitXueshi(answerTrue);
										}else{
											Toast.makeText(
													TreeViewActivity.this,
													"回答正确，视频没有从头至尾播放完整，不计入学时",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										Toast.makeText(
												TreeViewActivity.this,
												"回答正确，学时已满，不录入学时",
												Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(TreeViewActivity.this,
											"回答错误，不录入学时",
											Toast.LENGTH_SHORT).show();
								}
							} else if (rule.equals("3")) {
								// Rule 3 records hours for any answer. answerTrue is still passed
								// along, so playconfig 3 advances only on a correct answer.
								if (isdo) {
									if (luruxueshi) {
										if(isEnd){
											enterSubmitXueshi = true;
											submitXueshi(answerTrue);
										}else{
											Toast.makeText(
													TreeViewActivity.this,
													"视频没有从头至尾播放完整，不计入学时",
													Toast.LENGTH_SHORT)
													.show();
										}
									} else {
										Toast.makeText(
												TreeViewActivity.this,
												"学时已满，不录入学时",
												Toast.LENGTH_SHORT)
												.show();
									}
								} 
							}

							/* 录入完学时后，继续播放下一个视频 */
							if (playconfig == 2) {// 答题后连续播放，非手动退出
								if(!enterSubmitXueshi){
									if (isdo) {
										if (!handExit) {
											videoIndex = videoIndex + 1;
											if (videoIndex < videoList.size()) {
												TreenBean bean = videoList
														.get(videoIndex);
												playVideo(bean);
											}
										}
									} else {
										Toast.makeText(
												TreeViewActivity.this,
												"未进行答题，不连续播放",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else if (playconfig == 3) {// 答对才连续播放，非手动退出
								if (!enterSubmitXueshi) {
									if (answerTrue) {
										if (!handExit) {
											videoIndex = videoIndex + 1;
											if (videoIndex < videoList
													.size()) {
												TreenBean bean = videoList
														.get(videoIndex);
												playVideo(bean);
											}
										}
									} else {
										Toast.makeText(
												TreeViewActivity.this,
												"回答错误，不连续播放",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					});
			// Not cancelable, so the dialog closes only through the confirm button and its
			// handling always runs.
			builder.setCancelable(false);
			builder.show();
		} else {// 没有考题
			if (luruxueshi) {
				submitXueshi(true);
			} else {
				if (playconfig != 1) {
					videoIndex = videoIndex + 1;
					if (videoIndex < videoList.size()) {
						TreenBean bean = videoList.get(videoIndex);
						playVideo(bean);
					}
				}
			}
		}
	}

	// 录入学时
	private void submitXueshi(final boolean isAnswerTrue) {
		// The network call runs on a worker thread, and its result goes back to the UI thread
		// through myHandler as SUB_XUESHI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When the player reported no id (-1), nothing is sent and no message is posted,
				// so no auto-advance follows.
				if(videoId>0){
					// Incremented for each attempt; myHandler compares it against 3 to decide
					// whether to retry.
					subCount++;
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("videoId", videoId);
					params.put("stuId", xybh);
					params.put("random", URLTools.RAMDOM);
					Log.d("TreeViewActivity","观看视频结束传递过去的随机码："+URLTools.RAMDOM);
					String returnResult = HttpRequest.getInstance().httpPost(
							"http://" + URLTools.IP + URLTools.ENDVIDEO, params,
							TreeViewActivity.this);
					
					Message msg = new Message();
					msg.what = SUB_XUESHI;
					Bundle b = new Bundle();
					b.putString("returnResult", returnResult);
					b.putBoolean("isAnswerTrue", isAnswerTrue);
					msg.setData(b);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 解析树形结构
	 */
	private void initData(String returnResult) {
		JSONTokener jsonParser = new JSONTokener(returnResult);
		try {
			JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			String returnCode = jsonObj.getString("Value");
			// A "Value" of "1" means success; each element of "Data" is a root of the outline.
			if (returnCode.equals("1")) {
				JSONArray array = jsonObj.getJSONArray("Data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					// A fresh map for each root limits parent lookups to that root's own subtree.
					this.converJsonTree(obj, new HashMap<String, TreenBean>(),
							true);
				}
			} else {
				Tools.getInstance().requestError(this, returnCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds nodes in preorder, with the parent before its children. The key is "c"+Id for
	 * chapters, whose Path is the literal "null", and "v"+Id for videos. The parent key is always
	 * "c"+PId, so only chapters can hold children. It returns the map so that recursion can extend
	 * it.
	 */
	private Map<String, TreenBean> converJsonTree(JSONObject jsonObj,
			Map<String, TreenBean> map, Boolean isRoot) {
		try {
			String id = jsonObj.getString("Id").trim();
			String name = jsonObj.getString("Name").trim();
			String pid = jsonObj.getString("PId").trim();
			String Path = jsonObj.getString("Path").trim();
			int VideoLength = StringUtils.toInt(jsonObj
					.getString("VideoLength").trim());// 视频长度
			String IsLook = jsonObj.getString("IsLook").trim().toLowerCase();
			String sort = jsonObj.getString("Sort").trim();
			int nSort = StringUtils.toInt(sort, 0);
			String pkey = "c" + pid;
			String key = "";
			if (Path.equals("null")) {// 章节
				 key = "c" + id;
			} else {//视频
				 key = "v" + id;
			}
			TreenBean treen = new TreenBean(key, name, pkey, Path, IsLook,
					VideoLength, nSort,index);
			if (isRoot) {
				visibleNodes.add(treen);
			}
			// The parent is already in the map because of preorder, so the child attaches to it
			// here.
			if (map.containsKey(pkey)) {
				map.get(pkey).addChild(treen);
			}
			map.put(key, treen);
			
			index++;
			
			JSONArray items = (JSONArray) jsonObj.get("Items");
			if (items.length() > 0) {
				for (int i = 0; i < items.length(); i++) {
					// A null item ends the processing of its remaining siblings.
					if(items.isNull(i)){
						return map;
					}
					// The map is threaded through each recursive call so later siblings can find
					// their parents.
					map = converJsonTree((JSONObject) items.get(i), map, false);
				}
				return map;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A row without children counts as playable and starts the video.
		if (!visibleNodes.get(position).isMhasChild()) {// 没有孩子节点
			handExit = false;
			TreenBean bean = visibleNodes.get(position);
			// Syncs videoIndex with the clicked video for auto-advance. When videoList is empty
			// (playconfig 1), videoIndex stays as it was.
			for(int i=0;i<videoList.size();i++){
				TreenBean beans = videoList.get(i);
				if(bean.getId().equals(beans.getId())){
					videoIndex = i;
				}
			}
			playVideo(bean);
			return;
		}

		// 是否是展开的，是更改状态并折叠其子节点。
		if (visibleNodes.get(position).isExpanded()) {
			// 更改为非扩展模式
			visibleNodes.get(position).setExpanded(false);
			// 把这个树下面的所有节点都删除
			TreenBean element = visibleNodes.get(position);
			ArrayList<TreenBean> temp = new ArrayList<TreenBean>();
			// Removes the consecutive rows deeper than the clicked one, which is its whole
			// expanded subtree, and stops at the first row at the same or a higher level.
			for (int i = position + 1; i < visibleNodes.size(); i++) {
				if (element.getLevel() < visibleNodes.get(i).getLevel()) {
					temp.add(visibleNodes.get(i));
				} else {
					break;
				}
			}
			visibleNodes.removeAll(temp);
			treeViewAdapter.notifyDataSetChanged();
		} else {// 不是展开的，更改状态并展开其孩子节点。
			TreenBean obj = visibleNodes.get(position);
			obj.setExpanded(true);
			// Children get their level on each expansion; collapse uses these levels.
			int targetLevel = obj.getLevel() + 1;
			// 把树下面的孩子插入列表

			TreenBean[] linkList = new TreenBean[obj.getChildList().size()];
			
			// Places children in Sort slots the same way sort does, so the display order matches
			// the play order.
			for (int i = 0; i < obj.getChildList().size(); i++) {
				TreenBean element = obj.getChildList().get(i);
				element.setLevel(targetLevel);
				element.setExpanded(false);
				int sort = element.getSort();
				if(sort>0){
					linkList[sort-1] = element;
				}else{
					linkList[0] = element;
				}
						
			}
			for (int i = 0; i < linkList.length; i++) {
				// Slots are inserted one after another right below the parent row.
				visibleNodes.add(position + i + 1, linkList[i]);
			}
			treeViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs before onResume when the player returns, so onResume sees these fresh values.
		playTime = data.getIntExtra("playTime", 0);// 播放的时间
		handExit = data.getBooleanExtra("handExit", false);// 是否手动退出
		videoFinish = data.getBooleanExtra("finish", false);// 视频是否播放结束
		videoId = data.getIntExtra("videoId", -1);
	}
	@Override
	public void onClick(View v) {
		// Returns to NetStudyActivity and closes this screen instead of popping the back stack.
		if(v.getId() == R.id.btn_tree_back){
			Intent intent = new Intent(this,NetStudyActivity.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the back button and consumes the event.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(this,NetStudyActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 解析考试内容
	 * 
	 * @param jsonStr
	 */
	private void paseTreeViewKaoti(String jsonStr) {
		// Runs on the playVideo worker thread, so it replaces the quiz fields and options off the
		// UI thread.
		clearData();
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject response = (JSONObject) jsonParser.nextValue();
			rule = response.getString("Rule");
			Log.d("TreeViewActivity","获取到的答题规则："+rule);
			/*答题规则：1不答题，2答对才录入学时，3答题即录入学时*/
			if(rule.equals("2") || rule.equals("3")){
				JSONObject obj = response.getJSONObject("Exam");
				if (obj != null) {
					kttitle = obj.getString("Question").trim();
					ktlx = obj.getString("ExamType").trim();
					VideoExamId = obj.getString("VideoExamId").trim();
					answerA = obj.getString("A").trim();
					answerB = obj.getString("B").trim();
					answerC = obj.getString("C").trim();
					answerD = obj.getString("D").trim();
					answer = obj.getString("Answer").trim();
					imagePath = obj.getString("ImagePath").trim();
					if (ktlx != null) {
						// True or false: an answer of "A" marks A correct, and any other answer
						// marks B correct. The "1"/"0" argument is the flag that showDati reads
						// through getIsAnswer.
						if (ktlx.equals("1")) {// 判断题
							OptionContentbean opcA;
							OptionContentbean opcB;
							if(answer.equals("A")){//答案是A
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "1", false, answerA, null);
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "0", false, answerB, null);
							}else{
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "0", false, answerA, null);
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "1", false, answerB, null);
							}
							optionContentList.add(opcA);
							optionContentList.add(opcB);
						} else if (ktlx.equals("2")) {// 单选题
							OptionContentbean opcA;
							OptionContentbean opcB;
							OptionContentbean opcC;
							OptionContentbean opcD;
							if(answer.equals("A")){//答案是A
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "1", false, answerA, null);
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "0", false, answerB, null);
								opcC = new OptionContentbean("", "2", VideoExamId,
										answerC, "0", false, answerC, null);
								opcD = new OptionContentbean("", "3", VideoExamId,
										answerD, "0", false, answerD, null);
							}else if(answer.equals("B")){
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "0", false, answerA, null);
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "1", false, answerB, null);
								opcC = new OptionContentbean("", "2", VideoExamId,
										answerC, "0", false, answerC, null);
								opcD = new OptionContentbean("", "3", VideoExamId,
										answerD, "0", false, answerD, null);
							}else if(answer.equals("C")){
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "0", false, answerA, null);
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "0", false, answerB, null);
								opcC = new OptionContentbean("", "2", VideoExamId,
										answerC, "1", false, answerC, null);
								opcD = new OptionContentbean("", "3", VideoExamId,
										answerD, "0", false, answerD, null);
							}else{
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "0", false, answerA, null);
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "0", false, answerB, null);
								opcC = new OptionContentbean("", "2", VideoExamId,
										answerC, "0", false, answerC, null);
								opcD = new OptionContentbean("", "3", VideoExamId,
										answerD, "1", false, answerD, null);
							}
							optionContentList.add(opcA);
							optionContentList.add(opcB);
							optionContentList.add(opcC);
							optionContentList.add(opcD);
						} else if (ktlx.equals("3")) {// 多选题
							OptionContentbean opcA = null;
							OptionContentbean opcB = null;
							OptionContentbean opcC = null;
							OptionContentbean opcD = null;
							if (answer.indexOf("A") != -1) {
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "1", false, answerA, null);
							} else {
								opcA = new OptionContentbean("", "0", VideoExamId,
										answerA, "0", false, answerA, null);
							}
							if (answer.indexOf("B") != -1) {
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "1", false, answerB, null);
							} else {
								opcB = new OptionContentbean("", "1", VideoExamId,
										answerB, "0", false, answerB, null);
							}
							if (answer.indexOf("C") != -1) {
								opcC = new OptionContentbean("", "2", VideoExamId,
										answerC, "1", false, answerC, null);
							} else {
								opcC = new OptionContentbean("", "2", VideoExamId,
										answerC, "0", false, answerC, null);
							}
							if (answer.indexOf("D") != -1) {
								opcD = new OptionContentbean("", "3", VideoExamId,
										answerD, "1", false, answerD, null);
							} else {
								opcD = new OptionContentbean("", "3", VideoExamId,
										answerD, "0", false, answerD, null);
							}
	
							optionContentList.add(opcA);
							optionContentList.add(opcB);
							optionContentList.add(opcC);
							optionContentList.add(opcD);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the options, title and image before a new parse so the previous video's quiz does not
	 * carry over.
	 */
	private void clearData() {
		optionContentList.clear();
		kttitle = "";
		imagePath = "";
	}
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// SUB_FAIL comes from playVideo when the start request's state is not "1". A code of
			// -10 (daily quota) or -11 (total quota) stops hours from being recorded for later
			// videos.
			if (msg.what == SUB_FAIL) {// 失败
				String returnResult = (String)msg.obj;
				String code = PaseJsonUtil.getInstence().parseState(returnResult);//当前播放不了
				if("-10".equals(code)){
					luruxueshi = false;
					String time = parseTime(returnResult);//规定的时间
					guidingTime = StringUtils.toInt(time, 0);
					Toast.makeText(TreeViewActivity.this, "已完成今日规定学时:"+guidingTime+"小时,不再计入学时", Toast.LENGTH_SHORT).show();
				}else if("-11".equals(code)){
					luruxueshi = false;
					String time = parseTime(returnResult);//规定的时间
					guidingTime = StringUtils.toInt(time, 0);
					Toast.makeText(TreeViewActivity.this, "已完成所有规定的学时:"+guidingTime+"小时,不再计入学时", Toast.LENGTH_SHORT).show();
				}else{
					Tools.getInstance().requestError(TreeViewActivity.this, code);
				}
			}else if(msg.what == SUB_XUESHI){
				Bundle b = msg.getData();
				String returnResult = b.getString("returnResult");
				boolean isAnswerTrue = b.getBoolean("isAnswerTrue");
				String code = PaseJsonUtil.getInstence().parseState(returnResult);
				// State "1" means the hours were recorded. The counter resets, and modes 2 and 3
				// may advance unless the user exited by hand.
				if("1".equals(code)){//录入成功
					subCount = 0;
					//是否连续播放
					if (playconfig == 2 && !handExit) {// 连续播放，非手动退出
						videoIndex = videoIndex + 1;
						if (videoIndex < videoList.size()) {
							TreenBean bean = videoList.get(videoIndex);
							playVideo(bean);
						}
					}else if (playconfig == 3 && !handExit) {// 答对才连续播放，非手动退出
						if(isAnswerTrue){
							videoIndex = videoIndex + 1;
							if (videoIndex < videoList.size()) {
								TreenBean bean = videoList.get(videoIndex);
								playVideo(bean);
							}
						}else{
							Toast.makeText(TreeViewActivity.this, "没有回答正确，不连续播放", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					// Each attempt increments subCount first, so attempts 1 to 3 fail into a retry
					// and the fourth failure (subCount 4) shows the error.
					if(subCount>3){
						Tools.getInstance().requestError(TreeViewActivity.this, code);
					}else{
						submitXueshi(isAnswerTrue);
					}
				}
			}
		}
	};

	/**
	 * Returns null for null or empty input, and "" when the JSON has no readable "Time".
	 */
	public String parseTime(String jsonStr) {
		String time = null;
		if (jsonStr == null || jsonStr.equals("")) {
			return time;
		}
		time = "";
		try {
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject response = (JSONObject) jsonParser.nextValue();
			time = response.getString("Time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 播放视频
	 * @param bean
	 */
	private void playVideo(TreenBean bean) {
		// Strips the one-letter prefix for the numeric id: "v12" gives 12, and a non-numeric rest
		// gives the default 0.
		sVideoId = bean.getId();
		final int tempVideoId = StringUtils.toInt(bean.getId().substring(1),
				0);
		videoTime = bean.getVideoLength();
		String path = bean.getPath();
		// Rows with an empty path start nothing and leave isStart unchanged.
		if (path != null && !"".equals(path)) {
			// 开始学习
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("videoId", tempVideoId);
					params.put("stuId", xybh);
					params.put("random", URLTools.RAMDOM);
					Log.d("TreeViewActivity","观看视频开始传递过去的随机码："+URLTools.RAMDOM);
					Log.d("TreeViewActivity","播放的视频id:"+tempVideoId);
					String returnResult = HttpRequest.getInstance().httpPost(
							"http://" + URLTools.IP + URLTools.STARTVIDEO,
							params, TreeViewActivity.this);
					Log.d("TreeViewActivity","观看视频开始接收回来的数据："+returnResult);
					String code = PaseJsonUtil.getInstence().parseState(returnResult);
					// On failure the raw response goes to myHandler; on success the same response
					// is parsed for the rule and the quiz.
					if(!"1".equals(code)){
						Message msg = new Message();
						msg.what = SUB_FAIL;
						msg.obj = returnResult;
						myHandler.sendMessage(msg);
					}else{
						paseTreeViewKaoti(returnResult);
					}
				}
			}).start();
			
			// The player starts right away, while the start request is still running on its own
			// thread.
			isStart = true;
			// 开始播放
			Intent intents = new Intent(TreeViewActivity.this,
					VideoPlayer.class);
			// The player is given the .mp4 variant of a .flv path.
			path = path.replace(".flv", ".mp4");
			intents.putExtra("path", URLTools.VIDEOPATH + path);
			intents.putExtra("videoId", tempVideoId);
			startActivityForResult(intents, 0);
		}
	}
	
	/**
	 * Loads playconfig off the UI thread and, when continuous play is on, fills videoList from
	 * each root's children.
	 */
	private class GetPlayconfig extends AsyncTask<String, Integer, String> {
		/**
		 * Taken on the main thread, so expanding or collapsing rows during the request does not
		 * affect the background sorting.
		 */
		private ArrayList<TreenBean> roots;// 主线程上取的树根，展开折叠不影响后台排序

		@Override
		protected String doInBackground(String... params) {
			Map<String, Object> paramss = new HashMap<String, Object>();
			paramss.put("stuId", xybh);
			paramss.put("random", URLTools.RAMDOM);
			String returnResults = HttpRequest.getInstance().httpPost(
					"http://" + URLTools.IP + URLTools.PLAYCONFIG, paramss,
					TreeViewActivity.this);//获取播放数据
			Log.d("TreeViewActivity","获取播放规则："+returnResults);
			if(returnResults!= null){
				if(!returnResults.equals("")){
					// The whole response body is read as a number; empty, null or non-numeric
					// replies keep the default of 1.
					playconfig = StringUtils.toInt(returnResults, 1);
				}else{
					playconfig = 1;
				}
			}else{
				playconfig = 1;
			}
			// Mode 1 has no auto-advance, so videoList is left empty.
			if(playconfig != 1){
				for(int i=0;i<roots.size();i++){
					TreenBean bean = roots.get(i);
					sort(bean.getChildList());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Copies visibleNodes while only the roots are shown, just after onCreate.
			roots = new ArrayList<TreenBean>(visibleNodes);
		}
	}
	
}
