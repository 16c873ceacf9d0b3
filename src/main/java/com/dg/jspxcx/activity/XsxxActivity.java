/*
 * Shows the signed-in learner's study-hour records in a list, fetched from the server when the
 * screen opens. onCreate shows a wait dialog and starts GetxsxxTask, whose worker thread runs
 * queryXyxs to post the request. queryXyxs hides the dialog and hands the raw reply to myHandler
 * as a CX_SUCCESS or CX_FAIL message. On the main thread the handler checks the reply's state
 * code, parses the Data array into xsxxList and binds or refreshes the XsAdapter. Both the back
 * button and the hardware Back key return to MainActivity with flag "notlogin".
 */
package com.dg.jspxcx.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dg.jspxcx.adapter.XsAdapter;
import com.dg.jspxcx.bean.Xsxx;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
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

public class XsxxActivity extends BaseActivity
{
	private Button btn_back;
	private ListView listView;
	private boolean xyxsIsOk = false;
	/**
	 * The adapter holds this same list, so parsed rows reach the screen only because this instance
	 * is appended to and never replaced.
	 */
	private List<Xsxx> xsxxList = new ArrayList<Xsxx>();
	private XsAdapter adapter;
	private static final int CX_SUCCESS = 1;
	private static final int CX_FAIL = 2;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xsxx);
		SysApplication.getInstance().addActivity(this);
		init();
		// The dialog is dismissed inside queryXyxs on both the success and the failure branch, so
		// it never outlives the request.
		showDialog(true,"正在查询学时信息，请稍后",this);
        new GetxsxxTask().execute();
	}

	/**
	 * The first call builds the adapter over xsxxList and attaches it to the list view. Later
	 * calls only notify it, because the adapter already reads the shared list.
	 */
	public void fillAdapter()
	{
		if (adapter == null) {
			adapter = new XsAdapter(this,
					R.layout.xsitem, xsxxList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	private void init()
	{
		listView = (ListView) this.findViewById(R.id.jdlist);
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(XsxxActivity.this, MainActivity.class);
    			intent.putExtra("flag", "notlogin");
    			startActivity(intent);
				finish();
			}
		});
	}
	private class GetxsxxTask extends AsyncTask<String, Integer, String>{
		

		@Override
		protected String doInBackground(String... params) {

			// The request runs here, off the main thread. Its outcome travels through myHandler,
			// not through the return value, so onPostExecute has nothing to do.
			queryXyxs();
			return null;
		}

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
	 * 向服务器发送查询请求
	 */
	private void queryXyxs()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		Log.i("XsxxActivity", "学时查询传过去的的学员信息：" + xybh);
		// xybh is sent as stuId, and the fixed URLTools.RAMDOM value is sent as random.
		params.put("stuId", xybh);
		params.put("random", URLTools.RAMDOM);
		String returnResult = HttpRequest.getInstance().httpPost("http://" + URLTools.IP
				+ URLTools.XS, params, this);
		Log.d("MainActivity", "get学员学时返回结果" + returnResult);
		// A null or empty reply counts as a failure, and only the failure toast is shown.
		if (returnResult != null && !"".equals(returnResult)) {
			Message msg = new Message();
			msg.what = CX_SUCCESS;
			this.showDialog(false,"",this);
			msg.obj = returnResult;
			this.myHandler.sendMessage(msg);
		} else {
			this.showDialog(false,"",this);
			this.myHandler.sendEmptyMessage(CX_FAIL);
		}

	}
	/**
	 * This is created while the activity is constructed, so handleMessage runs on the main thread.
	 * That is why it may touch views and show toasts.
	 */
	private Handler myHandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CX_SUCCESS:
					xyxsIsOk = true;
					String result = msg.obj.toString();
					String code = PaseJsonUtil.getInstence().parseState(result);
					// Only a state of "1" is parsed into rows. Any other code, including an empty
					// one, goes to Tools.requestError.
					if(code.equals("1")){
						pasexyxsJson(result);
						fillAdapter();
						
					}
					else 
					{
						Tools.getInstance().requestError(XsxxActivity.this,code);
					}

					break;
				case CX_FAIL:
					Toast.makeText(XsxxActivity.this, R.string.msg_xsfail, Toast.LENGTH_SHORT).show();
					xyxsIsOk = false;
					break;
				default:
					break;
			}
		};
	};
	/**
	 * Each entry in Data becomes one Xsxx, built from five string fields. Rows are appended
	 * without clearing the list. A missing key or a non-array Data stops the loop with the toast,
	 * but rows added before it stay in the list.
	 */
	private void pasexyxsJson(String xyxs)
	{
		try
		{
			if (xyxs != null)
			{
				JSONTokener jsonParser = new JSONTokener(xyxs);
				JSONObject json = (JSONObject) jsonParser.nextValue();
				JSONArray arrays = json.getJSONArray("Data");
				for (int i = 0; i < arrays.length(); i++)
				{
					JSONObject arry_json = (JSONObject) arrays.get(i);
					String TypeName = arry_json.getString("TypeName");
					String NeedTime = arry_json.getString("NeedTime");
					String HaveTime = arry_json.getString("HaveTime");
					String LeftTime = arry_json.getString("LeftTime");
					String AuditState = arry_json.getString("AuditState");
					xsxxList.add(new Xsxx(TypeName, NeedTime, HaveTime, LeftTime, AuditState));
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(XsxxActivity.this, R.string.msg_xsfail, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Back is consumed (returns true) so the default finish is replaced by an explicit return to
	 * MainActivity. Every other key falls through to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
    		Intent intent = new Intent(XsxxActivity.this, MainActivity.class);
    		intent.putExtra("flag", "notlogin");
    		startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
