/*
 * Shows the logged-in learner's details from the Xyxx passed in the launching intent, opens other
 * screens, and lets the user edit phone, email or password through one shared dialog. updateinfo
 * checks the dialog input on the UI thread and stores it in the fields getinfo, tel, email,
 * password and password_again, then starts updateRun on a new thread, which posts to the chosen
 * endpoint and hands the reply to myHandler. myHandler reads the same fields to pick its message
 * and to decide whether to write new values into xyxx. The back key and the menu button are taken
 * over to show an exit prompt and a bottom popup menu.
 */
package com.dg.jspxcx.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.bean.Xyxx;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.menu.MyMenu;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MainActivity  extends BaseActivity implements View.OnClickListener
{
	private LayoutInflater mInflater;
	private Button btn_xscx;
	private Button btn_learn;
	private Button btn_menu;
	private View myView;
	private MyMenu myMenu;
	private TextView tx_xyName;
	private TextView tx_xyIDcard;
	private TextView tx_xyType;
	private TextView tx_xyJx;
	private TextView tx_xyPhone;
	private TextView tx_xyEmail;
	private Button change_pwd_bt;
	private ImageView update_phone;
	private ImageView update_email;
	/**
	 * Trimmed text of the dialog's first field: the new email or phone, or the old password, which
	 * updateRun sends as txtOldPwd.
	 */
	private String getinfo=null;
	/**
	 * Values sent on the profile path; on the password path both are null, so myHandler leaves
	 * xyxx's phone and email alone.
	 */
	private String tel=null;
	private String email=null;
	/**
	 * Message codes that updateRun posts to myHandler.
	 */
	private final int UPDATE_SUCC=1;
	private final int UPDATE_FAIL=0;
	private final int SHOW_NEWPOINT=2;
	/**
	 * password also selects the mode: non-null makes updateRun call the change-password endpoint
	 * and makes myHandler read a -1 code as a wrong old password.
	 */
	private String password = null;
	private String password_again = null;
	private long lastTime=0;
	private int setTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//添加到Activity的集合中
		SysApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		if(intent!=null)
		{
			// xyxx, and xybh taken from it, are filled only when the flag extra equals login; init
			// and MyMenu get whatever xyxx holds at that point.
			if(intent.getStringExtra("flag").equals("login"))
			{
				xyxx=(Xyxx) intent.getSerializableExtra("xyxx");
				xybh=xyxx.getXybh();
			}
		}
		init();
		mInflater = LayoutInflater.from(this);
		View v = mInflater.inflate(R.layout.menu, null);
		myMenu = new MyMenu(this, R.color.blue, R.style.PopupAnimation, v,xyxx);
		myMenu.update();
	}
	private void init()
	{
		btn_xscx=(Button) findViewById(R.id.xscx);
		btn_learn=(Button) findViewById(R.id.learn);
		btn_menu=(Button) findViewById(R.id.btn_menu);
		btn_learn.setOnClickListener(this);
		btn_xscx.setOnClickListener(this);
		btn_menu.setOnClickListener(this);
		tx_xyName=(TextView) findViewById(R.id.tx_xyName);
		tx_xyIDcard=(TextView) findViewById(R.id.tx_xyIDcard);
		tx_xyType=(TextView) findViewById(R.id.tx_xyType);
		tx_xyJx=(TextView) findViewById(R.id.tx_xyJx);
		tx_xyPhone=(TextView) findViewById(R.id.tx_xyPhone);
		tx_xyEmail=(TextView) findViewById(R.id.tx_xyEmail);
		change_pwd_bt = (Button)findViewById(R.id.update_pwd);
		// With no xyxx the labels keep the text from the layout.
		if(xyxx!=null)
		{
			tx_xyName.setText(xyxx.getXyName());
			tx_xyIDcard.setText(xyxx.getIdcard());
			tx_xyType.setText(xyxx.getChexing());
			tx_xyJx.setText(xyxx.getPxjg());
			tx_xyPhone.setText(xyxx.getXyPhone());
			tx_xyEmail.setText(xyxx.getXyEmail());
		}
		tx_xyEmail.setOnClickListener(this);
		tx_xyPhone.setOnClickListener(this);
		update_phone=(ImageView) findViewById(R.id.update_phone);
		update_email=(ImageView) findViewById(R.id.update_email);
		update_phone.setOnClickListener(this);
		update_email.setOnClickListener(this);
		change_pwd_bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		// Each navigation button finishes this screen after starting the next one, so going back
		// from there does not land here.
		if (v.getId()==R.id.xscx)
		{
			Intent intent = new Intent(MainActivity.this, XsxxActivity.class);
			startActivity(intent);
			this.finish();
			
		}
		else if (v.getId()==R.id.learn)
		{
			Intent intent = new Intent(MainActivity.this, NetStudyActivity.class);
			startActivity(intent);
			this.finish();
		}
		else if(v.getId()==R.id.tx_xyEmail||v.getId()==R.id.update_email)
		{
			updateinfo(R.id.tx_xyEmail);
		}
		else if(v.getId()==R.id.tx_xyPhone||v.getId()==R.id.update_phone)
		{
			updateinfo(R.id.tx_xyPhone);
		}
		else if(v.getId()==R.id.update_pwd)
		{
			updateinfo(R.id.update_pwd);
		}
		else if(v==btn_menu)
		{
			// The button toggles the popup: a second press closes it.
			if(myMenu!=null)
			{
				if (myMenu.isShowing())
				{
					myMenu.dismiss();
				} else
				{
					mInflater = LayoutInflater.from(this);
					View menu_v = mInflater.inflate(R.layout.menu, null);
					// 在父界面的底部显示menu
					myMenu.showAtLocation(menu_v, Gravity.BOTTOM, 0, 0);
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is never passed to the superclass, so the key alone does not finish the activity;
		// only the exit prompt can end the app.
		boolean handled=true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showExit();
		} 
		else
			handled=super.onKeyDown(keyCode, event);
		return handled;
	}
	
	private void showExit()
	{
		LayoutInflater factory=LayoutInflater.from(this);
		View view=factory.inflate(R.layout.submitdialog, null);
		TextView tx_msg=(TextView) view.findViewById(R.id.submit_kaoti);
		tx_msg.setText(R.string.msg_dialog_exit);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(view);
		// The button labelled exit only closes the prompt; the one labelled sure calls
		// SysApplication exit.
		builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.setNegativeButton(R.string.dialog_btn_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SysApplication.getInstance().exit();
			}
		});
		// Not cancelable, so the user has to press one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * type is one of the ids tx_xyEmail, tx_xyPhone or update_pwd; it picks which parts of the
	 * updateinfo layout are shown and which checks run on confirm. The password rows are hidden
	 * unless the mode is update_pwd.
	 */
	public void updateinfo(final int type){
		LayoutInflater factory=LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.updateinfo, null);
		final EditText info = (EditText)textEntryView.findViewById(R.id.update_info);
		TextView titleinfo = (TextView)textEntryView.findViewById(R.id.update_title);
		final EditText pwd_new = (EditText)textEntryView.findViewById(R.id.update_new);
		final EditText pwd_new_again  = (EditText)textEntryView.findViewById(R.id.update_newagain);
		TextView tx_info	= (TextView)textEntryView.findViewById(R.id.tx_update_info);
		LinearLayout tx_new = (LinearLayout)textEntryView.findViewById(R.id.tx_update_new);
		LinearLayout tx_new_again  	= (LinearLayout)textEntryView.findViewById(R.id.tx_update_newagain);
		
		LinearLayout line_new  		= (LinearLayout) textEntryView.findViewById(R.id.line_new);
		LinearLayout line_newagain  = (LinearLayout) textEntryView.findViewById(R.id.line_newagain);
		if(type==R.id.tx_xyEmail)
		{
			titleinfo.setText(R.string.update_mail);
			// The hint shows the current saved value.
			info.setHint(xyxx.getXyEmail());
		}
		else if(type==R.id.tx_xyPhone)
		{
			titleinfo.setText(R.string.update_phone);
			info.setHint(xyxx.getXyPhone());
			info.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		else if(type==R.id.update_pwd)
		{
			tx_info.setVisibility(View.VISIBLE);
			tx_new.setVisibility(View.VISIBLE);
			tx_new_again.setVisibility(View.VISIBLE);
			info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			titleinfo.setText(R.string.change_password);
			info.setHint("请输入原始密码");
			pwd_new.setHint("不少于6位");
			pwd_new_again.setHint("与新密码一致");
			line_new.setVisibility(View.VISIBLE);
			pwd_new.setVisibility(View.VISIBLE);
			line_newagain.setVisibility(View.VISIBLE);
			pwd_new_again.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder adlg = new AlertDialog.Builder(this);
		adlg.setView(textEntryView);
		adlg.setNegativeButton(R.string.dialog_btn_sure, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getinfo=info.getText().toString().trim();
				// Empty input keeps the dialog open by passing false to show.
				if(getinfo==null||"".equals(getinfo)){
					Toast.makeText(MainActivity.this, "请输入修改信息", Toast.LENGTH_SHORT).show();
					show(dialog,false);
				}else{
					if(type==R.id.update_pwd)
					{
						password = pwd_new.getText().toString().trim();
						tel = null;// 改密码不改电话和邮箱
						email = null;
						password_again = pwd_new_again.getText().toString().trim();
						if(password == null || "".equals(password)){
							Toast.makeText(MainActivity.this, "请输入不少于6位的新密码", Toast.LENGTH_SHORT).show();
							show(dialog, false);
							return;
						}
						if(password_again == null || "".equals(password_again)){
							Toast.makeText(MainActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
							show(dialog, false);
							return;
						}
						// Example: abc12 has length 5 and is rejected; abc123 is accepted.
						if(password.length()<6)
						{
							Toast.makeText(MainActivity.this, "密码长度必须大于6位", Toast.LENGTH_SHORT).show();
							show(dialog, false);
							return;
						}
						// regEx allows one or more ASCII letters and digits only; it is tested
						// only after the two entries match.
						String  regEx ="^[A-Za-z0-9]+$";
						if(!password.equals(password_again))
						{
							Toast.makeText(MainActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
							show(dialog, false);
							return;
						}
						else if (!password.matches(regEx))
						{
							Toast.makeText(MainActivity.this, "密码只能是数字和字母", Toast.LENGTH_SHORT).show();
							show(dialog, false);
							return;
						}
						else {
							// All fields read by updateRun are set before the thread starts.
							show(dialog, true);
							new Thread(updateRun).start();
							showDialog(true, getResources().getString(R.string.update_ing),MainActivity.this);
						}
					}
					else if(type==R.id.tx_xyEmail)
					{
						password=null;
						// The pattern needs word characters, optional groups joined by -, + or .,
						// an @, then a domain with at least one dot.
						String reg = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
						if(getinfo.matches(reg))
						{
							tel=xyxx.getXyPhone();
							email=getinfo;
							new Thread(updateRun).start();
							showDialog(true,getResources().getString(R.string.update_ing),MainActivity.this);
							// The label shows the new value at once; myHandler later resets it
							// from xyxx, so it stays only if the server answers 1.
							tx_xyEmail.setText(email);
							show(dialog,true);
						}else {
							Toast.makeText(MainActivity.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
							show(dialog,false);
						}
					}
					else if(type==R.id.tx_xyPhone)
					{
						password=null;
						// Only the length is checked: exactly 11 characters are needed.
						if(getinfo.length()!=11){
							Toast.makeText(MainActivity.this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
							show(dialog,false);
						}else{
							email=xyxx.getXyEmail();
							tel=getinfo;
							new Thread(updateRun).start();
							showDialog(true,getResources().getString(R.string.update_ing),MainActivity.this);
							tx_xyPhone.setText(tel);
							show(dialog,true);
						}
					}
				}
			}
		});
		// Cancel closes the dialog without sending anything.
		adlg.setPositiveButton(R.string.btn_exit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				show(dialog,true);
			}
		});
		adlg.show();
	}
	/**
	 * Writing flag into the private mShowing field of the dialog class's superclass changes what
	 * dismiss does: false makes the dialog look already hidden, so dismiss here and the automatic
	 * one after the button click do nothing and it stays open for another try; true lets it close.
	 * Any reflection error is printed and the dialog then closes as usual.
	 */
	public void show(DialogInterface dialog,boolean flag)
	{
		try {  
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");  
            field.setAccessible(true);  
            field.set(dialog , flag);   
            dialog.dismiss();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
	}
	/**
	 * Runs on a worker thread and sends one POST chosen by whether password is null, with stuId
	 * and random in both cases.
	 */
	Runnable updateRun=new Runnable() {
		
		@Override
		public void run() {
			Map<String, Object> params=new HashMap<String, Object>();
			String returnResult;
			if(password!=null){
				params.put("stuId", xybh);
				params.put("random", URLTools.RAMDOM);
				params.put("txtOldPwd", getinfo);
				// password_again equals password here, since the match was checked before the
				// thread started.
				params.put("txtNewPwd", password_again);
				returnResult=HttpRequest.getInstance().httpPost("http://"+URLTools.IP+URLTools.CHANGEPASSWORD, params, MainActivity.this);
			}else{
				params.put("stuId", xybh);
				params.put("random", URLTools.RAMDOM);
				params.put("tel", tel);
				params.put("email", email);
				returnResult=HttpRequest.getInstance().httpPost("http://"+URLTools.IP+URLTools.UPDATEINFO, params, MainActivity.this);
			}
			
			// A null or empty reply counts as failure; any other body goes to the handler as
			// UPDATE_SUCC for parsing.
			if (returnResult != null && !"".equals(returnResult))
			{
				Message msg = new Message();
				msg.what = UPDATE_SUCC;
				msg.obj = returnResult;
				myHandler.sendMessage(msg);
			}else
			{
				myHandler.sendEmptyMessage(UPDATE_FAIL);
			}
		}
	};
	/**
	 * Created with no looper argument while the activity is built, so messages are handled on that
	 * thread and the views can be touched here.
	 */
	private Handler myHandler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case UPDATE_FAIL:
				showDialog(false,"",MainActivity.this);
				Toast.makeText(MainActivity.this, R.string.update_error, Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_SUCC:
				String returnResult=(String) msg.obj;
				showDialog(false,"",MainActivity.this);
				String code=PaseJsonUtil.getInstence().parseState(returnResult);
				// Code 1 means success and writes only the non-null new values into xyxx; -1 is a
				// refusal, worded by mode; any other code goes to Tools requestError.
				if(code.equals("1")){
					Toast.makeText(MainActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					if(tel!=null){
						xyxx.setXyPhone(tel);
					}
					if(email!=null){
						xyxx.setXyEmail(email);
					}
				}else if(code.equals("-1")){
					if(password!=null){
						Toast.makeText(MainActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MainActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Tools.getInstance().requestError(MainActivity.this, code);
				}
				break;
			}
			// Runs after every message, so a rejected or failed update undoes the value put on the
			// label when the request was sent.
			if(xyxx!=null)// 只显示已保存的电话和邮箱
			{
				tx_xyPhone.setText(xyxx.getXyPhone());
				tx_xyEmail.setText(xyxx.getXyEmail());
			}
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Toggles the same bottom popup as btn_menu.
		if(myMenu!=null){
			if (myMenu.isShowing()) {
				myMenu.dismiss();
			} else {
				mInflater = LayoutInflater.from(this);
				View v = mInflater.inflate(R.layout.menu, null);
				// 在父界面的底部显示menu
				myMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			}
		}
		return false;// 返回为true 则显示系统menu
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity", "进入destroy方法");
	}
}
