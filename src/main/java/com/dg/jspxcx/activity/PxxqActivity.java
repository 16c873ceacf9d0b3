/*
 * Shows a student's training detail records in one paged list that switches between a theory list
 * and a simulation list. Each page is fetched by an HTTP POST on a worker thread. The reply string
 * goes to myHandler with the requested page in arg1, and the handler parses it on the main thread,
 * rebuilds the page count label and swaps in a fresh adapter. The shared fields index and isLilun
 * choose which list and page are asked for, and let the handler drop replies that no longer match
 * the list or page on screen. The theory list is loaded first when the activity is created.
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.adapter.LLXqAdapter;
import com.dg.jspxcx.adapter.MNXqAdapter;
import com.dg.jspxcx.bean.LilunXiangqingBean;
import com.dg.jspxcx.bean.MoniXiangqingBean;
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

public class PxxqActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Rows of the current page only. Both lists are cleared before each successful parse, so they
	 * never hold more than one reply's items.
	 */
	private List<LilunXiangqingBean> lilunXiangqingList = new ArrayList<LilunXiangqingBean>();
	private List<MoniXiangqingBean> moniXiangqingList = new ArrayList<MoniXiangqingBean>();
	private LinearLayout mnLayout;
	private LinearLayout llLayout;
	private Button btn_shouye;
	private Button btn_last;
	private Button btn_next;
	private Button btn_weiye;
	private ListView listView;
	private Button btn_back;
	private Button btn_llxq;
	private Button btn_mnxq;
	private LLXqAdapter lilunAdapter = null;
	private MNXqAdapter moniAdapter = null;

	/**
	 * The page number starts at 1, is changed by the paging buttons and is reset to 1 whenever the
	 * user switches lists.
	 */
	private int index = 1; // 默认当前页数
	private int Llcount = 0; // 理论全部内容数量
	private int Mncount = 0; // 模拟全部内容数量

	private int Llpages = 0; // 理论全部内容总页数
	private int Mnpages = 0; // 模拟全部内容总页数

	private int pageSize = 10; // 默认每页显示的数量
	private TextView tx_pages_index;

	/**
	 * Read on both worker threads and the main thread. It decides which query the paging buttons
	 * start and which handler replies are kept.
	 */
	private boolean isLilun = false; // 是否理论状态

	/**
	 * These are the what codes for myHandler. Success messages carry the requested page in arg1
	 * and the reply string in obj; failure messages carry neither.
	 */
	private static final int CX_LL_SUCCESS = 1; // 查询理论成功的消息标识
	private static final int CX_LL_FAIL = 2; // 查询理论失败的消息标识
	private static final int CX_MN_SUCCESS = 3; // 查询模拟成功的消息标识
	private static final int CX_MN_FAIL = 4; // 查询模拟失败的消息标识

	// 异步任务处理
	private class GetXiangQingTask extends AsyncTask<String, Integer, String>{

		/**
		 * Runs on the AsyncTask worker thread: it switches the screen into theory mode and fetches
		 * the page in index, which is 1 on the first load. The result reaches the UI through
		 * myHandler, not through onPostExecute, so the null return carries nothing.
		 */
		@Override
		protected String doInBackground(String... param) {
			isLilun = true;
			queryLilunXiangQing(index);
			return null;
		}

		/**
		 * Only forwards to the base class; the loading state is shown by the dialog opened in
		 * onCreate.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Created on the main thread during field initialisation, so it binds to the main looper and
	 * every case below runs there, where views may be touched.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			//理论培训
			case CX_LL_SUCCESS:
				// Example: a reply for page 2 that arrives after the user has moved to page 3 has
				// arg1 2 while index is 3, so it is ignored.
				if(!isLilun || msg.arg1 != index) { // 已切到模拟或别的页，丢弃迟到的结果
					break;
				}
				showDialog(false, "", PxxqActivity.this);
				String LLResult = (String)msg.obj; // 接受数据
				String returnCode = PaseJsonUtil.getInstence().parseState(LLResult); // 返回状态
				// parseState reads the status of the reply. Only "1" is treated as success; any
				// other code is passed to Tools.requestError.
				if(returnCode.equals("1")) {
					lilunXiangqingList.clear();
					moniXiangqingList.clear();
					// 初始化数据
					parseLilunContent(LLResult);
					setLlData();
				} else {
					Tools.getInstance().requestError(PxxqActivity.this, returnCode);
				}
				break;
			case CX_LL_FAIL:
				// Failure messages carry no page, so only the mode is checked before the theory
				// list is reset to empty.
				if(!isLilun) {
					break;
				}
				showDialog(false, "", PxxqActivity.this);
				Toast.makeText(PxxqActivity.this, "理论培训详情查询失败", Toast.LENGTH_SHORT).show();
				lilunXiangqingList.clear();
				moniXiangqingList.clear();
				// With the count at zero, setLlData computes zero pages, blanks the page label and
				// leaves the paging buttons unclickable.
				Llcount = 0;
				setLlData();
				break;
			//模拟培训
			case CX_MN_SUCCESS:
				// Kept only while the simulation list is shown and the reply is for the current
				// page.
				if(isLilun || msg.arg1 != index) {
					break;
				}
				showDialog(false, "", PxxqActivity.this);
				String MNResult = (String)msg.obj;
				String mnReturnCode = PaseJsonUtil.getInstence().parseState(MNResult); // 返回状态
				if(mnReturnCode.equals("1")) {
					lilunXiangqingList.clear();
					moniXiangqingList.clear();
					parseMoniContent(MNResult);
					setMNData();
				} else {
					Tools.getInstance().requestError(PxxqActivity.this, mnReturnCode);
				}
				break;
			case CX_MN_FAIL:
				if(isLilun) {
					break;
				}
				showDialog(false, "", PxxqActivity.this);
				Toast.makeText(PxxqActivity.this, "模拟培训详情查询失败", Toast.LENGTH_SHORT).show();
				lilunXiangqingList.clear();
				moniXiangqingList.clear();
				Mncount = 0;
				setMNData();
				break;
			}
		}

	};

	/**
	 * Each run reads index at the moment it starts, so the page that onClick sets just before
	 * starting the thread is the one requested.
	 */
	Runnable queryLilunRun = new Runnable() {

		@Override
		public void run() {
			queryLilunXiangQing(index);
		}
	};

	Runnable queryMoniRun = new Runnable() {

		@Override
		public void run() {
			queryMoniXiangQing(index);
		};
	};

	/**
	 * Registers the activity with SysApplication, binds the views, opens the waiting dialog and
	 * starts the first theory query. The dialog is closed by myHandler when the reply arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pxxq);
		SysApplication.getInstance().addActivity(this);
		init();
		showDialog(true, "正在查询培训详情", PxxqActivity.this);
		new GetXiangQingTask().execute();
	}

	// 控件初始化
	private void init() {
		// The paging, back and tab buttons all route to onClick below.
		btn_shouye = (Button)findViewById(R.id.btn_shouye);
		btn_last = (Button)findViewById(R.id.btn_last);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_weiye = (Button)findViewById(R.id.btn_weiye);
		listView = (ListView)findViewById(R.id.xqList);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_llxq = (Button)findViewById(R.id.btn_llxq);
		btn_mnxq = (Button)findViewById(R.id.btn_mnxq);
		mnLayout = (LinearLayout)findViewById(R.id.mnLine);
		llLayout = (LinearLayout)findViewById(R.id.llLine);
		tx_pages_index = (TextView)findViewById(R.id.pages_index);

		btn_shouye.setOnClickListener(this);
		btn_last.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_weiye.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_llxq.setOnClickListener(this);
		btn_mnxq.setOnClickListener(this);

		// 给两个按钮设置图片
		Html.ImageGetter imgGetter = new Html.ImageGetter() {

			// source is the text of the src attribute in the img tags built below, which holds a
			// drawable resource id as a decimal string, so it is parsed back to an int and loaded.
			// setBounds gives the image its intrinsic size; without it the span would draw at zero
			// size.
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				drawable = getResources().getDrawable(Integer.parseInt(source));
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
				return drawable;
			}
		};
		StringBuffer sb = new StringBuffer();
		// The tab buttons show an image instead of text by passing a one-tag HTML string through
		// Html.fromHtml with the getter above.
		sb.append("<img src=\"").append(R.drawable.lilun_1).append("\"/>");
		Spanned span = Html.fromHtml(sb.toString(), imgGetter, null);
		btn_llxq.setText(span);
		StringBuffer sb2 = new StringBuffer();
		sb2.append("<img src=\"").append(R.drawable.moni_1).append("\"/>");
		Spanned span2 = Html.fromHtml(sb2.toString(), imgGetter, null);
		btn_mnxq.setText(span2);
	}

	// 按钮点击事件处理
	@Override
	public void onClick(View v) {
		// Each paging branch changes index first and then starts a new thread for the current
		// mode's query; the view updates when myHandler gets the reply.
		if(v.getId() == R.id.btn_shouye) { // 首页
			if(index == 1) {
				Toast.makeText(PxxqActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
			} else {
				index = 1;
				if(isLilun) {
					new Thread(queryLilunRun).start();
				} else {
					new Thread(queryMoniRun).start();
				}
			}
		} else if(v.getId() == R.id.btn_last) { // 上一页
			if(index == 1) {
				Toast.makeText(PxxqActivity.this, "已经是第一页", Toast.LENGTH_SHORT).show();
			} else {
				index = index - 1;
				if(isLilun) {
					new Thread(queryLilunRun).start();
				} else {
					new Thread(queryMoniRun).start();
				}
			}
		} else if(v.getId() == R.id.btn_next) { // 下一页
			// The last page is the total for the list being shown. Example: with Llpages 3, index
			// 3 gives the toast, while index 2 moves to page 3.
			int pages = Llpages;
			if(!isLilun) {
				pages = Mnpages;
			}
			if(index == pages) {
				Toast.makeText(PxxqActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			} else {
				index = index + 1;
				if(isLilun) {
					new Thread(queryLilunRun).start();
				} else {
					new Thread(queryMoniRun).start();
				}
			}
		} else if(v.getId() == R.id.btn_weiye) { // 尾页
			int pages = Llpages;
			if(!isLilun) {
				pages = Mnpages;
			}
			if(index == pages) {
				Toast.makeText(PxxqActivity.this, "已经是最后一页", Toast.LENGTH_SHORT).show();
			} else {
				index = pages; // 点击尾页将当前显示索引赋值为最后一页页码
				if(isLilun) {
					new Thread(queryLilunRun).start();
				} else {
					new Thread(queryMoniRun).start();
				}
			}
		} else if(v.getId() == R.id.btn_back) { // 返回按钮
			// Back leaves for NetStudyActivity and finishes this one, the same as the hardware
			// back key.
			Intent intent = new Intent(PxxqActivity.this, NetStudyActivity.class);
			startActivity(intent);
			finish();
		} else if(v.getId() == R.id.btn_llxq) { // 理论详情
			// Switching lists restarts at page 1; tapping the active tab changes nothing.
			if(!isLilun) { // 如果现在不是理论状态，显示理论布局
				index = 1; // 重置索引
				isLilun = true;
				llLayout.setVisibility(View.VISIBLE);
				mnLayout.setVisibility(View.GONE);
				// A white background marks the active tab and list_back marks the inactive one.
				btn_llxq.setBackgroundColor(getResources().getColor(R.color.white));
				btn_mnxq.setBackgroundColor(getResources().getColor(R.color.list_back));
				showDialog(true, "正在查询理论详情", PxxqActivity.this);
				new Thread(queryLilunRun).start();
			}
		} else if(v.getId() == R.id.btn_mnxq) { // 模拟详情
			if(isLilun) { // 如果现在不是模拟状态，显示模拟布局
				index = 1; // 重置索引
				llLayout.setVisibility(View.GONE);
				mnLayout.setVisibility(View.VISIBLE);
				// isLilun is flipped before the query thread starts, so the reply is accepted by
				// the CX_MN cases and any theory reply still in flight is dropped.
				isLilun = false;
				btn_llxq.setBackgroundColor(getResources().getColor(R.color.list_back));
				btn_mnxq.setBackgroundColor(getResources().getColor(R.color.white));
				showDialog(true, "正在查询模拟详情", PxxqActivity.this);
				new Thread(queryMoniRun).start();
			}
		}
	}

	// Back键回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After NetStudyActivity is started, the key event is still passed to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(PxxqActivity.this, NetStudyActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on a worker thread and blocks on the HTTP POST. It touches no views itself and hands
	 * either the reply or a failure to myHandler; a null or empty reply counts as a failure.
	 */
	private void queryLilunXiangQing(int page) {
		Map<String, Object> params = new HashMap<String, Object>();
		Log.i("PxxqActivity", "理论详情传递过去的学员信息：" + xybh);
		params.put("stuId", xybh);
		params.put("random", URLTools.RAMDOM);
		// pageSize and page give the server the page window; it must match the value used
		// to compute page totals.
		params.put("pageSize", pageSize);
		params.put("page", page);
		String returnResult = HttpRequest.getInstance().httpPost("http://" + URLTools.IP + URLTools.LLXQ, params, this);
		Log.d("PxxqActivity", "理论培训详情" + returnResult);
		if (null != returnResult && !"".equals(returnResult)) {
			Message msg = new Message();
			msg.what = CX_LL_SUCCESS;
			// The page is sent back in arg1 so the handler can match the reply against index.
			msg.arg1 = page;
			msg.obj = returnResult;
			myHandler.sendMessage(msg);
		} else {
			myHandler.sendEmptyMessage(CX_LL_FAIL);
		}
	}

	/**
	 * Same flow as queryLilunXiangQing, but against the simulation path, with the request's page
	 * field taken from index.
	 */
	private void queryMoniXiangQing(int page) {
		Map<String, Object> mnparams = new HashMap<String, Object>();
		mnparams.put("stuId", xybh);
		mnparams.put("random", URLTools.RAMDOM);
		mnparams.put("pageSize", pageSize);
		mnparams.put("page", index);
		String mnreturnResult = HttpRequest.getInstance().httpPost("http://" + URLTools.IP
				+ URLTools.MNXQ, mnparams, this);
		Log.d("PxxqActivity", "模拟培训详情" + mnreturnResult);
		if (null != mnreturnResult && !"".equals(mnreturnResult)) {
			showDialog(false, "", PxxqActivity.this);
			Message msg = new Message();
			msg.what = CX_MN_SUCCESS;
			msg.arg1 = page;
			msg.obj = mnreturnResult;
			myHandler.sendMessage(msg);
		} else {
			showDialog(false, "", PxxqActivity.this);
			myHandler.sendEmptyMessage(CX_MN_FAIL);
		}
	}

	// 理论数据的相关的处理填充
	private void setLlData() {
		//理论详情
		if(Llcount % pageSize == 0) { // 取到的数量能够被每页数量除开
			// Ceiling division of the item count by pageSize. Example: Llcount 25 with pageSize 10
			// leaves remainder 5, so 25 / 10 + 1 = 3 pages; Llcount 20 gives exactly 2, and
			// Llcount 0 gives 0.
			Llpages = Llcount / pageSize;
		} else {
			Llpages = Llcount / pageSize + 1;
		}
		// With zero pages the label is blanked rather than showing (1/0).
		if(Llpages > 0) {
			tx_pages_index.setText("(" + index + "/" + Llpages +")");
		} else {
			tx_pages_index.setText("");
		}
		fillLilunAdapter();
	}

	// 模拟数据的相关的处理填充
	private void setMNData() {
		//模拟详情
		if(Mncount % pageSize == 0) { // 取到的数量能够被每页数量除开
			// Same ceiling rule for the simulation total. For example, Mncount 11 gives 11 / 10 +
			// 1 = 2 pages.
			Mnpages = Mncount / pageSize;
		} else {
			Mnpages = Mncount / pageSize + 1;
		}
		if(Mnpages > 0) {
			tx_pages_index.setText("(" + index + "/" + Mnpages +")");
		} else {
			tx_pages_index.setText("");
		}
		fillMoniAdapter();
	}

	/**
	 * 解析返回的json字符串
	 */
	private void parseLilunContent(String jsonStr) {
		 // Expects an object whose Data member holds Count and an Items array. A missing key
		 // throws JSONException, which is only printed, so Llcount and any rows added before the
		 // error stay in place.
		 if(!jsonStr.equals("") && jsonStr != null) {
			 JSONObject Dataobj;
				try {
					//返回的响应体
					Dataobj = (JSONObject) ((JSONObject) new JSONTokener(jsonStr).nextValue())
							.get("Data");
					String countStr = Dataobj.getString("Count");
					// Count is the total across all pages, not the number of rows in this reply.
					// toInt is given 0 as its default.
					Llcount = StringUtils.toInt(countStr, 0);
					JSONArray array = Dataobj.getJSONArray("Items");
					if(array.length() > 0) {
						for(int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							String VlId = obj.getString("VlId"); 			// ID
							String SubjectName = obj.getString("SubjectName"); // 课程名称
							String VideoName = obj.getString("VideoName"); 	// 视频名称
							String StuId = obj.getString("StuId"); 			// 学员编号
							// Start and end times are turned into display strings through
							// StringUtils; every other field is stored as the raw string.
							String BeginTime = StringUtils.ConvertJsonDateToDateString(StringUtils.getJsonDateMillis(obj.getString("BeginTime"))); 		// 开始时间
							String EndTime = StringUtils.ConvertJsonDateToDateString(StringUtils.getJsonDateMillis(obj.getString("EndTime"))); 			// 结束时间
							String ValidStuTime = obj.getString("ValidStuTime"); 		// 有效学习时间
							String ColId = obj.getString("ColId"); 			// 所属教练车
							String VideoId = obj.getString("VideoId"); 		// 视频ID
							String IpAddr = obj.getString("IpAddr"); 		// 登陆机器IP
							String SubjectId = obj.getString("SubjectId"); 	// 培训科目ID
							LilunXiangqingBean bean = new LilunXiangqingBean(VlId, SubjectName, VideoName, StuId, BeginTime,
									EndTime, ValidStuTime, ColId, VideoId, IpAddr, SubjectId);
							lilunXiangqingList.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 }
	}

	/**
	 * 解析返回的json字符串
	 */
	private void parseMoniContent(String jsonStr) {
		 if(!jsonStr.equals("") && jsonStr != null) {
			 JSONObject Dataobj;
				try {
					//返回的响应体
					Dataobj = (JSONObject) ((JSONObject) new JSONTokener(jsonStr).nextValue())
							.get("Data");
					String countStr = Dataobj.getString("Count");
					Mncount = StringUtils.toInt(countStr, 0);
					JSONArray array = Dataobj.getJSONArray("Items");
					if(array.length() > 0) {
						for(int i = 0; i < array.length(); i++) {
							JSONObject obj = (JSONObject) array.get(i);
							String CarTypeName = obj.getString("CarTypeName"); 		// 车型
							String SubjectName = obj.getString("SubjectName"); 	// 科目
							String ElId = obj.getString("ElId"); 					// 考试ID
							String StuId = obj.getString("StuId");					// 学员编号
							String BeginTime = StringUtils.ConvertJsonDateToDateString(StringUtils.getJsonDateMillis(obj.getString("BeginTime"))); 			// 开始时间
							// Unlike the theory rows, EndTime is kept as sent, and Score gets the
							// 分 suffix for display.
							String EndTime = obj.getString("EndTime");				// 结束时间
							String Score = obj.getString("Score") + "分"; 			// 分数
							String ExamTime = obj.getString("ExamTime"); 			// 考试时间
							String SubjectId = obj.getString("SubjectId"); 		// 培训科目ID
							String IpAddr = obj.getString("IpAddr"); 				// 登陆机器IP
							MoniXiangqingBean bean = new MoniXiangqingBean(CarTypeName, SubjectName, ElId, StuId, BeginTime,
									EndTime, Score, ExamTime, SubjectId, IpAddr);
							moniXiangqingList.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 }
	}

	//填充理论适配器
	private void fillLilunAdapter() {
		// A new adapter is built over the shared list on every reply, rather than notifying the
		// old one.
		lilunAdapter = new LLXqAdapter(PxxqActivity.this,
				R.layout.xqitem, lilunXiangqingList);
		listView.setAdapter(lilunAdapter);
		// The paging buttons respond only while the current page has rows, so an empty or failed
		// load leaves them inert.
		if(lilunXiangqingList.size() == 0) {
			btn_shouye.setClickable(false);
			btn_weiye.setClickable(false);
			btn_next.setClickable(false);
			btn_last.setClickable(false);
		} else {
			btn_shouye.setClickable(true);
			btn_weiye.setClickable(true);
			btn_next.setClickable(true);
			btn_last.setClickable(true);
		}
	}

	//填充模拟适配器
	private void fillMoniAdapter() {
		// Same as fillLilunAdapter, but with the simulation adapter and row layout.
		moniAdapter = new MNXqAdapter(PxxqActivity.this,
				R.layout.mnxqitem, moniXiangqingList);
		listView.setAdapter(moniAdapter);
		if(moniXiangqingList.size() == 0) {
			btn_shouye.setClickable(false);
			btn_weiye.setClickable(false);
			btn_next.setClickable(false);
			btn_last.setClickable(false);
		} else {
			btn_shouye.setClickable(true);
			btn_weiye.setClickable(true);
			btn_next.setClickable(true);
			btn_last.setClickable(true);
		}
	}

}
