/*
 * Runs the login screen. Saved preferences prefill the ID field, and a login tap first fetches
 * version info on a worker thread, then either offers an update or posts the credentials in a
 * second worker request. Both runnables report only through myHandler, whose message codes drive
 * the flow on the UI thread. A higher server version code opens the update dialog; otherwise the
 * login reply's state code picks the next screen or a toast. Accepting the update runs
 * DownloadTask, which saves the APK to external storage and installs only when its signatures
 * match the installed app's. One reusable progress dialog is shown and hidden around each step.
 */
package com.dg.jspxcx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.bean.Xyxx;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.StringUtils;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private EditText et_idCard;
	private EditText et_password;
	private Button btn_login;
	private Button btn_cancel;
	private Spinner mySpinner;

	private ArrayAdapter<String> adapter;

	private Button btn_area_refresh;
	private TextView tx_area_text;

	private String userName;
	/**
	 * Created lazily by showDialog and then reused for every progress message; dialogIsShow
	 * mirrors whether it was last shown or hidden.
	 */
	private AlertDialog dlg = null;// 进度条
	/**
	 * dialog是否显示标致，默认不显示
	 */
	private boolean dialogIsShow = false;

	/**
	 * Message codes for myHandler; they must stay distinct because handleMessage switches on them.
	 */
	private final int LOGIN_SUCC = 1;
	private final int LOGIN_FAIL = 0;
	private final int UPDATEDIALOG = 2;
	private final int GETVERSION_FAIL = 3;// 获取版本信息失败
	private final int GETVERSION_SUCC = 4;// 获取版本信息成功

	/**
	 * Static, filled in onCreate from the installed package, and compared with the server's
	 * version code; it keeps 1 if that lookup fails.
	 */
	public static int localCode = 1;
	public static String localVersionName = "";

	/**
	 * Read from the "cwinfo" preferences key "count"; 0 sends a successful login to the guide
	 * screen instead of the main screen.
	 */
	private int newpoint_count = 0;

	/**
	 * Overwritten by parseVersion; until then the version code reads "1" and the download path is
	 * empty.
	 */
	private String versionCode = "1";
	private String versionName = "";
	private String downloadUrl = "";
	private String updateLog = "";
	private String selectedValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);
		// 取出 FLAG
		int flag = this.getIntent().getFlags();
		// 被带到前台的实例直接结束
		if ((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & flag) != 0) {
			// 结束该 activity
			finish();
			// Returning here skips the package lookup and view setup for an instance that is
			// already finishing.
			return;
		}
		try {
			localCode = getPackageManager().getPackageInfo(
					"com.privafen.dg", 0).versionCode;
			localVersionName = getPackageManager().getPackageInfo(
					"com.privafen.dg", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// getUserName must run before init, because init copies userName into the ID field.
		getUserName();
		init();
		getFirst();
	}

	private void init() {
		et_idCard = (EditText) findViewById(R.id.idCard);
		et_password = (EditText) findViewById(R.id.password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_cancel = (Button) findViewById(R.id.btn_exit);
		mySpinner = (Spinner) findViewById(R.id.mySpinner);

		btn_area_refresh = (Button) findViewById(R.id.areabutton);
		tx_area_text = (TextView) findViewById(R.id.areatext);

		btn_login.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		mySpinner.setOnItemSelectedListener(this);
		btn_area_refresh.setOnClickListener(this);

		et_idCard.setText(userName);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			// Both trimmed fields must be non-empty, and the version check always runs before any
			// login request.
			if (isNotEmpty(et_idCard.getText().toString().trim())
					&& isNotEmpty(et_password.getText().toString().trim())) {
				showDialog(true, "正在检查版本");
				new Thread(checkVersionRun).start();
			} else {
				Toast.makeText(this, "用户名,密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.btn_exit) {
			finish();
			SysApplication.getInstance().exit();
		} else if (v.getId() == R.id.areabutton) {

		}
	}

	/**
	 * Returns true exactly when the package manager finds the package; a not-found package is
	 * logged and gives false.
	 */
	public static boolean checkIsApkInstalledByPkgName(Context context, String packName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * Callers pass trimmed text, so whitespace-only input also counts as empty here.
	 */
	private boolean isNotEmpty(String data) {
		boolean b = true;
		if (data == null || data.equals("")) {
			b = false;
		}
		return b;
	}

	/*
	 * 显示或隐藏 Dialog
	 * 
	 * @param isShow
	 */
	public void showDialog(boolean isShow, String msg) {
		if (isShow) {
			// A second call reuses the same dialog, dismissing it first, and inflates a fresh
			// layout so the new message replaces the old one; a null msg keeps the layout's own
			// title.
			if (dlg == null) {
				dlg = new AlertDialog.Builder(this).create();
			} else {
				dlg.dismiss();
			}
			try {
				dlg.show();
				dialogIsShow = true; // dialog 显示标记
				LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.hold_alert, null);
				if (null != msg) {
					TextView tv = (TextView) layout.findViewById(R.id.hold_title);
					tv.setText(msg);
				}
				// Consuming the back key keeps the dialog up while a worker thread is still
				// running.
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// 屏蔽返回键，防止取消 Dialog
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return true;
						} else
							return false;
					}

				});
				dlg.setCanceledOnTouchOutside(false);
				// The custom layout is set on the window after show(), replacing the default
				// AlertDialog content.
				dlg.getWindow().setContentView(layout);
			} catch (RuntimeException ex) {
				ex.printStackTrace();
			}
		} else {
			// Hiding before any dialog was created does nothing.
			if (dlg != null) {
				dialogIsShow = false; // dialog 隐藏标记
				dlg.dismiss();
			}
		}

	}

	// 登录请求
	Runnable loginRun = new Runnable() {

		public void run() {
			// Gives this new worker thread a message queue; each Runnable runs on a fresh Thread,
			// since a second prepare on one thread throws.
			Looper.prepare();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userName", et_idCard.getText().toString().trim());
			params.put("password", et_password.getText().toString().trim());
			// A new four-character random string is stored in the shared static URLTools.RAMDOM
			// and sent with this request.
			URLTools.RAMDOM = StringUtils.getRandomString(4);// 随机数
			params.put("random", URLTools.RAMDOM);
			Log.d("LoginActivity", "登录传递过去的随机码：" + URLTools.RAMDOM);
			String returnResult = HttpRequest.getInstance().httpPost("http://" + URLTools.IP + URLTools.LOGIN, params,
					LoginActivity.this);

			try {
				Log.d("LoginActivity", "返回结果" + returnResult);

				// Only a null or empty reply counts as failure here; any other body goes to
				// LOGIN_SUCC, where the state code is checked on the UI thread.
				if (returnResult == null || "".equals(returnResult)) {
					myHandler.sendEmptyMessage(LOGIN_FAIL);
					return;
				} else {
					Message msg = new Message();
					msg.what = LOGIN_SUCC;
					msg.obj = returnResult;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(LOGIN_FAIL);
				e.printStackTrace();
			}
		}

	};

	Runnable checkVersionRun = new Runnable() {

		@Override
		public void run() {
			Looper.prepare();
			Map<String, Object> param = new HashMap<String, Object>();
			// Posts an empty parameter map; only state "1" forwards the raw JSON as
			// GETVERSION_SUCC, and every other reply becomes GETVERSION_FAIL.
			String result = HttpRequest.getInstance().httpPost("http://" + URLTools.IP + URLTools.VERSION, param,
					LoginActivity.this);

			if (result == null || result.equals("")) {
				myHandler.sendEmptyMessage(GETVERSION_FAIL);
				return;
			}
			String code = PaseJsonUtil.getInstence().parseState(result);
			if (code.equals("1")) {
				Message msg = new Message();
				msg.what = GETVERSION_SUCC;
				msg.obj = result;
				myHandler.sendMessage(msg);
			} else {
				myHandler.sendEmptyMessage(GETVERSION_FAIL);
			}

		}
	};

	// 异步 Handler
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETVERSION_FAIL:
				showDialog(false, "");
				Toast.makeText(LoginActivity.this, "版本信息获取失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;

			// State "1" saves the user and area names and opens the guide or main screen, but only
			// if the student record parsed. State "0" opens ActivateActivity with the record and
			// newpoint_count. Known negative codes and any other code each end in a toast.
			case LOGIN_SUCC: {
				String xyxxString = (String) msg.obj;
				showDialog(false, "");
				String loginState = PaseJsonUtil.getInstence().parseState(xyxxString);

				if (loginState.equals("1")) {
					writeUserName();
					writeAreaName();
					Xyxx xyxx = pasexyxxJson(xyxxString);
					// 判断跳转到哪个Activity,第一次是引导页面Activity
					Intent intent;
					if (newpoint_count == 0) {
						intent = new Intent(LoginActivity.this, MyGuideViewActivity.class);
					} else {
						intent = new Intent(LoginActivity.this, MainActivity.class);
					}
					if (null != xyxx) {
						intent.putExtra("xyxx", xyxx);
						Log.i("LoginActivity", "登录返回的学员信息：" + xyxx.getXybh() + "," + xyxx.getIdcard());
						intent.putExtra("flag", "login");
						startActivity(intent);
						LoginActivity.this.finish();
					} else {
						Toast.makeText(LoginActivity.this, "解析异常，登录失败", Toast.LENGTH_SHORT).show();
					}
				} else if (loginState.equals("0")) {
					writeUserName();
					Xyxx xyxx = pasexyxxJson(xyxxString);
					Intent intent = new Intent(LoginActivity.this, ActivateActivity.class);
					intent.putExtra("xyxx", xyxx);
					intent.putExtra("newpoint_count", newpoint_count);
					startActivity(intent);
					LoginActivity.this.finish();

				} else if (loginState.equals("-12")) {
					Toast.makeText(LoginActivity.this, "登陆失败，驾校尚未录入此用户，请检查您的身份证号码，如有疑问联系示例网客服400-000-0000",
							Toast.LENGTH_LONG).show();

				} else if (loginState.equals("-13")) {
					Toast.makeText(LoginActivity.this, "密码错误，请检查", Toast.LENGTH_SHORT).show();
				} else if (loginState.equals("-2")) {
					Toast.makeText(LoginActivity.this, "登录失败，终端没权限", Toast.LENGTH_SHORT).show();

				} else if (loginState.equals("-99")) {
					Toast.makeText(LoginActivity.this, "系统异常，请稍后再试", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(LoginActivity.this, "未知异常,返回码为:" + loginState, Toast.LENGTH_SHORT).show();
				}
			}
				break;

			case LOGIN_FAIL:
				showDialog(false, "");
				Toast.makeText(LoginActivity.this, R.string.msg_login_error, Toast.LENGTH_SHORT).show();
				break;
			// Posted from GETVERSION_SUCC after the progress dialog is hidden.
			case UPDATEDIALOG: {

				// 显示提示信息
				showUpdateVersionDialog(); // 软件版本的提示信息窗口
			}
				break;
			case GETVERSION_SUCC: {
				String versionJson = (String) msg.obj;
				parseVersion(versionJson);// 版本信息解析
				// For example, VersionCode "5" with localCode 3 gives 5 > 3, so the update dialog
				// replaces login; equal codes go straight on to the login request.
				int serverCode = StringUtils.toInt(versionCode.trim(), 1);
				if (serverCode > localCode) {
					showDialog(false, "");
					myHandler.sendEmptyMessage(UPDATEDIALOG);
				} else {
					showDialog(true, "正在登录，请稍后");
					new Thread(loginRun).start();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	// 解析学员信息
	private Xyxx pasexyxxJson(String xyxxJsonStr) {
		Xyxx xyxx = null;
		if (xyxxJsonStr != null && !"".equals(xyxxJsonStr)) {
			try {
				JSONTokener jsonParser = new JSONTokener(xyxxJsonStr);
				JSONObject resultJO = (JSONObject) jsonParser.nextValue();

				JSONObject obj = resultJO.getJSONObject("Data");
				String xybh = obj.getString("StuId");
				String chexing = obj.getString("CarTypeName");
				String idCard = obj.getString("StuCode");
				String pxjg = obj.getString("DrsName");
				String phone = obj.getString("Phone");
				String Email = obj.getString("Email");
				String StuName= obj.getString("StuName");
				// The constructor order is StuId, StuName, StuCode, CarTypeName, DrsName, Phone,
				// Email, which differs from the order the keys are read.
				xyxx = new Xyxx(xybh,StuName, idCard, chexing, pxjg, phone,Email);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return xyxx;
	}

	/**
	 * onPreExecute picks the save path and shows progress on the UI thread, and doInBackground
	 * streams the file. onPostExecute treats a null result as success and any other string as the
	 * error text.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog pd;
		/**
		 * Built when the task is constructed, so it uses the downloadUrl that parseVersion set
		 * before the dialog's confirm button creates the task.
		 */
		String apkPath = "http://" + URLTools.IP + downloadUrl;// 网络上apk路径
		String tmpFilePath;// 缓冲路径
		String savePath;
		long startTime;
		long endTime;

		protected long totalSize; // 存储APK总大小
		protected long downSize; // 已下载

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			endTime = System.currentTimeMillis();
			// Elapsed time in whole seconds; speed stays 0 for downloads under one second, which
			// avoids dividing by zero.
			long time = (endTime - startTime) / 1000;

			long speed = 0;
			if (time > 0) {
				speed = totalSize / time;// 下载速度，字节每秒
			}
			Toast.makeText(LoginActivity.this, result == null ? "下载完成" : "下载失败", Toast.LENGTH_SHORT).show();
			pd.dismiss();// 关闭进度条

			// A non-null result means the download failed, so nothing is checked or installed.
			if (result != null) {
				return;
			}
			// Installation depends on the downloaded file's signatures matching the installed
			// app's.
			if (tmpFilePath != null && hasSameSignatureAsApp(tmpFilePath)) {
				Tools.getInstance().installAPK(savePath, LoginActivity.this);
			} else {
				Toast.makeText(LoginActivity.this, "安装包校验失败", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			String tmpApk = "appcenter.apk";
			// The path is set only when external storage is mounted; otherwise tmpFilePath stays
			// null and the task is cancelled.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

				savePath = URLTools.DEFAULT_SAVE_PATH + "download/"; // 保存路径
				File dir = new File(savePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				tmpFilePath = savePath + tmpApk;
			}

			if (tmpFilePath != null && tmpFilePath != "") {
				pd = new ProgressDialog(LoginActivity.this);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 进度条样式
				pd.setMessage("正在下载");
				pd.setCancelable(false); // 不能点其它部分跳过
				pd.show();
				startTime = System.currentTimeMillis();
			} else {
				Toast.makeText(LoginActivity.this, "没有检测到sd卡", Toast.LENGTH_SHORT).show();
				cancel(true);// 没有保存路径，不下载
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is a percentage, matching the progress dialog's default maximum of 100.
			pd.setProgress(values[0]); // 当前百分比
		}

		@Override
		protected String doInBackground(String... params) {
			// 下载代码
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				File file = new File(tmpFilePath);
				// 如果文件已经存在，则先删除
				if (file.exists()) {
					file.delete();
				}
				fos = new FileOutputStream(file);
				URL url = new URL(apkPath);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				totalSize = conn.getContentLength(); // 总大小
				is = conn.getInputStream();

				byte[] buf = new byte[1024];
				int count = 0; // 已读取的总字节数
				int numread = 0;
				while ((numread = is.read(buf)) > 0) {
					count += numread;
					// For example, 512000 bytes read of a 1024000-byte total gives 51200000 /
					// 1024000 = 50 percent.
					int percent = (int) (count * 100 / totalSize);
					publishProgress(percent);
					fos.write(buf, 0, numread);
				}
				downSize = count;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return e.toString();
			} catch (IOException e) {
				e.printStackTrace();
				return e.toString();
			} finally {
				// Both streams are closed whether the copy finished or threw.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Returns false when the archive cannot be read or carries no signatures. Otherwise it
	 * compares its signature array, element by element and in order, with the installed package's
	 * array.
	 */
	private boolean hasSameSignatureAsApp(String apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo("com.privafen.dg", PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void getFirst() {
		// Defaults to 0 when the key was never written.
		SharedPreferences shareSp = getSharedPreferences("cwinfo", Context.MODE_PRIVATE);
		newpoint_count = shareSp.getInt("count", 0);
	}

	private void getUserName() {
		SharedPreferences shareSp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userName = shareSp.getString("userName", "");
	}

	private void writeUserName() {
		SharedPreferences shareSp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor shareEditor = shareSp.edit();
		shareEditor.putString("userName", et_idCard.getText().toString().trim());
		// commit writes synchronously, so the trimmed ID is stored before the next screen starts.
		shareEditor.commit();
	}

	private void writeAreaName() {
		SharedPreferences shareSp = getSharedPreferences("arearInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor shareEditor = shareSp.edit();
		shareEditor.putString("areaName", selectedValue);
		shareEditor.commit();
	}

	/**
	 * Loads the area name that writeAreaName saved into selectedValue.
	 */
	private void getAreaName() {
		SharedPreferences shareSp = getSharedPreferences("arearInfo", Context.MODE_PRIVATE);
		selectedValue = shareSp.getString("areaName", "");
	}

	// 解析版本信息
	private void parseVersion(String versionJson) {
		// Fields are assigned in key order, so if a later key is missing, the earlier fields keep
		// their new values and the rest keep their old ones.
		if (versionJson != null && !"".equals(versionJson)) {
			try {

				JSONTokener jsonParser = new JSONTokener(versionJson);
				JSONObject versionInfo = (JSONObject) jsonParser.nextValue();
				versionCode = versionInfo.getString("VersionCode");
				versionName = versionInfo.getString("VersionName");
				updateLog = versionInfo.getString("VersionLog");
				downloadUrl = versionInfo.getString("AppUrl");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancel exits the whole application, and confirm starts DownloadTask. The dialog is not
	 * cancelable, so the back key cannot dismiss it.
	 */
	private void showUpdateVersionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本,是否下载更新");

		// 取消则退出程序
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SysApplication.getInstance().exit();
			}
		});
		// 确定则下载更新
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new DownloadTask().execute();
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
		noticeDialog.setCancelable(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and exits the application, then still passes the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			SysApplication.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
