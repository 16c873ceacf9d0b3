/*
 * Shows a full-width popup menu whose six rows each close the popup and then open a dialog or
 * start an activity. init wires every row to the single onClick dispatcher, which branches on the
 * clicked view id. The feedback row collects a title and a content text in a dialog, stores them
 * in two fields, and starts subRun on a new thread; subRun posts them over HTTP and reports
 * success back through myHandler. The show helper either keeps an AlertDialog open after a button
 * press or lets it close, and the feedback dialog uses it to reject empty input.
 */
package com.dg.jspxcx.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.activity.BaseActivity;
import com.dg.jspxcx.activity.LoginActivity;
import com.dg.jspxcx.activity.MyGuideViewActivity;
import com.dg.jspxcx.activity.gzhjsActivity;
import com.dg.jspxcx.bean.Xyxx;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.SysApplication;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MyMenu extends PopupWindow implements View.OnClickListener {

	private LinearLayout  aboutLine;
	private LinearLayout  questionsLine;
	private LinearLayout  subquestionLine;
	
	private LinearLayout  exitLine;
	private LinearLayout  newpointline;
	private LinearLayout  gzhLine;

	private View myView;
	private Context mContext;

	/**
	 * Passed unchanged to the guide activity as the "xyxx" extra; which putExtra overload is used
	 * depends on the type of Xyxx.
	 */
	private Xyxx xyxx;

	/**
	 * Written on the UI thread just before subRun's thread is started and read by that thread;
	 * Thread.start makes the writes visible there.
	 */
	private String question_content;
	private String question_title;

	/**
	 * Message code subRun sends to myHandler, only when the server state parses to "1".
	 */
	private static final int SUB_SUCCESS = 1;
	private static final int SUB_FAIL = 2;

	// 菜单弹出窗体
	// 第二个参数用来设置菜单的背景颜色,可以直接传入颜色的值例如：0x00000000,也可以传入自定义好的颜色
	// 第三个参数用来设置菜单动画样式
	public MyMenu(Context context, int myMenuBackgroundColor, int myMenuAnim,
			View view, Xyxx xyxx) {
		super(context);
		this.myView = view;
		this.mContext = context;
		this.xyxx = xyxx;
		setContentView(this.myView);
		// The popup spans the full width and takes the height of the supplied view.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// 设置菜单弹窗的背景颜色
		setBackgroundDrawable(new ColorDrawable(myMenuBackgroundColor));
		setAnimationStyle(myMenuAnim);
		// Focusable so the popup receives input, such as the back key, while it is shown.
		setFocusable(true);

		// Must run after setContentView, because it looks up the rows inside myView.
		init();
	}

	private void init() {
		// The supplied view must contain all six row ids; a missing one leaves its field null, and
		// setting its listener then throws.
		aboutLine = (LinearLayout) myView.findViewById(R.id.aboutline);
		questionsLine = (LinearLayout) myView.findViewById(R.id.questionsline);
		subquestionLine = (LinearLayout) myView.findViewById(R.id.subquestionline);
		gzhLine = (LinearLayout) myView.findViewById(R.id.gzhline);
		newpointline = (LinearLayout) myView.findViewById(R.id.newpointline);
		exitLine = (LinearLayout) myView.findViewById(R.id.exitline);
		gzhLine.setOnClickListener(this);
		exitLine.setOnClickListener(this);
		aboutLine.setOnClickListener(this);
		questionsLine.setOnClickListener(this);
		subquestionLine.setOnClickListener(this);
		newpointline.setOnClickListener(this);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Every branch dismisses the popup first, so the dialog or activity that follows does not
		// open underneath the menu.
		if (v.getId() == R.id.aboutline) {
			dismiss();
			showAbout();
		} else if (v.getId() == R.id.questionsline) {
			dismiss();
			showQuestion();
		} else if (v.getId() == R.id.subquestionline) {
			//反馈问题
			dismiss();
			showsubquestion();
		} else if (v.getId() == R.id.newpointline) {
			dismiss();
			Intent intent = new Intent(mContext, MyGuideViewActivity.class);
			intent.putExtra("xyxx", xyxx);
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.exitline) {
			dismiss();
			showExit();
		} else if (v.getId() == R.id.gzhline){
      dismiss();
      Intent intentgzh = new Intent(mContext, gzhjsActivity.class);
      mContext.startActivity(intentgzh);		  
		}
	}

	// 退出确认对话框
	private void showExit() {

		View exitview = LayoutInflater.from(mContext).inflate(
				R.layout.submitdialog, null);
		TextView tx_msg = (TextView) exitview.findViewById(R.id.submit_kaoti);

		tx_msg.setText(R.string.msg_dialog_exit);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(exitview);
		// The button labelled with btn_exit only closes the dialog; the app quits only through the
		// button labelled dialog_btn_sure.
		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setNegativeButton(R.string.dialog_btn_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Quits through the application-wide SysApplication instance, so it does
						// not depend on which activity opened the menu.
						SysApplication.getInstance().exit();

					}
				});
		// Not cancelable, so back or an outside touch cannot close it; the user must pick one of
		// the buttons.
		builder.setCancelable(false);
		builder.show();
	}
	
	//反馈问题
	public void showsubquestion() {

		View questionView = LayoutInflater.from(mContext).inflate(
				R.layout.submitquestionsdialog, null);
		// Final so the button listener below can read the fields when it is clicked.
		final EditText tx_titleinfo = (EditText)questionView.findViewById(R.id.qst_title);
		final EditText tx_contentinfo = (EditText)questionView.findViewById(R.id.qst_content);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(questionView);
		
		// Confirmation is on the negative button slot, and cancel is on the positive slot below.
		builder.setNegativeButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						
						// The text is trimmed before the check, so a title of only spaces counts
						// as empty. The title is checked before the content, so at most one toast
						// appears per press.
						if (tx_titleinfo.getText().toString().trim().equals("")){
							
							Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
							// Passing false keeps the dialog on screen after the press, so the
							// user can correct the input without retyping it.
							show(dialog, false);
						}else if (tx_contentinfo.getText().toString().trim().equals("")){
							
							Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
							show(dialog, false);
						}else{
							// Both values are stored before the thread starts, because subRun
							// reads them from these fields instead of taking parameters.
							question_content = tx_contentinfo.getText().toString().trim();
							question_title = tx_titleinfo.getText().toString().trim();
							
							// Passing true restores normal closing, so the dialog disappears as
							// the request begins.
							show(dialog, true);
							
							new Thread(subRun).start();
						}
						

					}
				});
		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Lets the dialog close, then also dismisses the popup menu.
						show(dialog, true);
						dismiss();
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	public void showAbout() {

		View view = LayoutInflater.from(mContext).inflate(R.layout.aboutdialog,
				null);
		final TextView tx_codeinfo = (TextView) view.findViewById(R.id.versioncode);
		final TextView tx_nameinfo = (TextView) view.findViewById(R.id.versionName);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		
		builder.setView(view);
		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Both labels show the same static version name. For a name of 2.1, the first reads "V2.1
		// " and the second "2.1".
		tx_codeinfo.setText("V"+LoginActivity.localVersionName+"    ");
		tx_nameinfo.setText(LoginActivity.localVersionName+"");
		builder.setCancelable(false);
		builder.show();
	}

	public void showQuestion() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.questionsdialog, null);
		final TextView tx_contentinfo = (TextView)view.findViewById(R.id.content);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setView(view);
		builder.setPositiveButton(R.string.btn_exit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Fixed help text built in one append and shown in a scrollable-or-not TextView as the
		// layout defines; nothing here is loaded from the network.
		StringBuffer question = new StringBuffer();
		question.append("1、用户登陆失败怎么办\n"+
						"首先要看系统提示什么：\n"+
						"①如果提示用户名或密码错误，请确认后再重新输入，原始登陆密码为身份证号后6位数据，如身份证号有X字母，X字母必须要大写输入。\n"+
						"②如果提示“登陆失败，驾校尚未录入此用户，请检查您的身份证号码，如有疑问联系示例学车平台客服”时，如是刚报名的，建议第二天再登陆试试。因驾校录资料并且数据同步到学习平台需大概1-3天。如果超过10天。请致电400-000-0000 联系客服人员。\n"+
						"③如提示服务器异常，请先退出重新登陆。如果不行请致电400-000-0000 联系客服人员。\n"+
						"④如提示“登陆异常”或“登陆超时，原因1未激活2在其他地方登陆3同一电脑登陆多个账号”，请核实是否有其他人员登陆个人账号，建议可修改登陆密码。\n"+
						"2、忘记密码怎么办\n"+
						"如用户忘记了修改的登陆密码，请致电示例学车平台全国客服电话400-000-0000重置密码。\n"+
						"3、理论培训视频不能播放怎么办\n"+
						"①视频播放时，右边视频显示 “加载失败”，请核实网络稳定性，如网络不稳定，会影响视频正常播放。\n"+
						"②如以上方法都观看不了视频，可联系客服400-000-0000咨询处理。\n"+
						"4、学时\n"+
						"① 网上理论培训学时，1学时=1小时。\n"+
						"② 网上培训学时可以通过观看“理论培训”里的视频和做“科目一模拟练习、科目四模拟练习”获取。\n"+
						"③ 学时是根据每个视频的实际长度和模拟练习所花费的时间来累计的，和用户登录我们的平台后不操作观看视频或不做模拟练习，这样系统是不累计学时的。\n"+
						"④ 每天最多可以获得4个学时，超出部分不计算学时，只当练习。第二天登录，即可再次获得学时直至满4个学时。学时当天累计达4个学时系统会有弹出提示“当天学时已满，不再累计学时”。\n"+
						"5、怎么学习可以累计学时？重复观看或做模拟练习能累计学时吗？\n"+
						"您可以通过观看“理论培训”的视频获或做“科目一模拟练习”中获取学时，重复观看视频与重复做模拟练习都可累计学时，注：重复观看视频 请点左边视频标题播放。\n"+
						"提醒：每个视频要完整观看才可累计学时。模拟练习每次做完必须要点“交卷”才能累计学时。重复观看视频和重复做模拟练习也是能累计学时的！\n"+
						"6、手机APP登陆学时，学时累计异常？\n"+
						"①手机APP登陆学习时，需提前设置好手机，学习期间不可锁屏、黑屏、返回手机桌面、微信QQ等或其他界面，学习期间如拨打电话或接听电话等，都会影响学时正常累计。\n"+
						"②学习期间不可不操作，不操作系统接收不到数据会影响学时累计异常。\n"+
						"③学时期间，网络中断或不稳定，会影响学时累计异常。\n"+
						"7、审核详情学时显示审核学时未满/未通过怎么办？\n"+
						"已审核学时是示例学车平台传到交通局系统并经过审核的学时；因通过交通部门审核需要一定时间，建议晚两天查询即可。\n"+
						"8、观看完理论培训内的视频后不够学时怎么办？\n"+
						"理论培训里的视频总时长大概是15小时左右，不够学时可以重复做科目一和科目四模拟练习来累计学时，直到满规定学时即可通过的。\n"+
						"9、面授学时是什么？为什么已参加面授，学习平台显示面授学时为0？\n"+
						"①面授学时是所属驾校安排的课堂培训，一共6小时，一般驾校安排一天内完成，具体培训内容和安排需要咨询所属驾校为准。\n"+
						"②面授培训的学时是驾校上传的，上传并通过审核大概需一周左右，建议可晚几天再查看，如超出10天未显示，可联系示例学车平台客服400-000-0000咨询。建议您培训面授的次日即可以正常在网上学习。\n"+
						"10、手机网页能登陆学习吗？\n"+
						"目前手机上的浏览器大部份不支持flash player会导致无法播放视频，手机登陆，可关注示例学车平台微信公众号下载手机APP版本登陆学习。（示例学车平台微信号：example_account）\n"+
						"11、什么是有效视频\n"+
						"①\t理论视频必须播放完毕才算有效。\n"+
						"②\t有效视频的题目链接显示为绿色，未看过或无效视频的题目链接显示为黑色。\n"+
						"③\t观看的视频是否有效，可以在“网上学时”内的“培训详情”中确认。\n"+
						"12、什么是无效视频\n"+
						"①在理论培训播放视频只看了一部分，没有播放完毕就点击其他视频链接、切换到其他版块或刷新页面，有以上操作都属无效视频。\n"+
						"②无效视频的题目链接颜色显示为黑色。\n"+
						"13、理论视频看过与否的重要性\n"+
						"①观看理论视频和进行模拟考试是取得学时的途径。\n"+
						"②观看视频可以学到道路交通法律法规、驾驶知识、安全贴士等内容，对驾驶人员的人身和财产安全起到非常大的作用。\n"+
						"14、学习轨迹是什么？如何查看？\n"+
						"系统会自动记录用户在“理论培训”和“模拟练习”中的学习记录，例如所看视频名称、视频长度、模拟练习的科目，考试成绩与时长等。\n"+
						"在“学员信息”版块下，点击“网上学习”内的 “培训详情”即可查看学习记录。\n"+
						"15、什么是模拟练习？如何进行模拟考试？\n"+
						"①模拟练习是检验学员的学习成果和针对交通部门的驾照笔试而准备的，试题有1000多道，囊括了大量的机动车驾驶知识。科目一和三模拟练习的试题都是由系统从题库中随机抽取生成。\n"+
						"②点击“科目一”或“科目四”模拟练习版块，确认学员信息后即可进行考试。其中科目一模拟练习每次随机100道试题，每题1分；科目四每次随机50道试题，每题2分。题目有判断题和单项、多项选择题，回答正确可点击进入下一题，回答错误系统会提示错误并显示正确答案。\n"+
						"③模拟练习设定90分为合格。全部回答完毕后，90分以上的可直接交卷或考试时间到了会自动交卷。90分以下的，即科目一回答错误11题以上，科目四回答错误6题以上，系统会自动交卷，需重新考试。\n"+
						"16、什么是错题集\n"+
						"①在模拟练习中，科目一回答错误11题以内和科目四回答错误6题以内，系统会自动记录回答错误的题目到错题集中，以便巩固学员学习。\n"+
						"17、为什么错题在“我的错题集”不记录？\n"+
						"①科目一做错11题后，系统会自动交卷，交卷后如点击继续答题，所做的错题也不记录。\n"+
						"②科目四做错6题后，系统会自动交卷，交卷后如点击继续答题，所做的错题也不记录。\n"+
						"18、我完成了网上培训学时后怎么做？\n"+
						"您好，完成网上培训规定学时后，正式等其他安排可咨询所属驾校了解。\n"+
						"19、为什么模拟练习的时候图片显示不了？\n"+
						"一般出现这样情况可能是网络不稳定获取网络慢导致加载图片不成功的，建议可先学习下面的题目，再返回上一题查看。\n"+
						"20、审核学时满后，什么时候可以考笔试？\n"+
						"审核学时满后建议与驾校联系，正式考试等相关事宜需咨询所属驾校了解。\n"+
						"21、顺序练习功能？\n"+
						"答：试题囊括了大量的机动车驾驶知识，选择顺序练习可把科目一或科目四的试题都练习一次，顺序练习可根据序号顺序选择练习，但顺序练习的时间不累计学时，只当练习。\n"+
						"22、问题反馈或建议\n"+
						"用户在遇到问题或有建议的时候，可直接联系QQ在线客服或致电400-000-0000服务热线咨询反馈。我们在接到您的问题或建议后，会向技术人员反馈，我们会不断完善我们的系统，请您在日后使用中留意系统更新，谢谢。\n");
		tx_contentinfo.setText(question.toString());
		builder.setCancelable(false);
		builder.show();
	}
	Runnable subRun = new Runnable() {
		
		@Override
		public void run() {
			// Gives this worker thread a Looper, so code that needs one on the current thread can
			// be created here.
			Looper.prepare();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", question_title);
			params.put("content", question_content);
			// The student id is read from a static field on BaseActivity when the thread runs, not
			// when the dialog was confirmed.
			params.put("stuId", BaseActivity.xybh);
			
			
			params.put("random", URLTools.RAMDOM);
			
			Log.d("MyMenu", "反馈问题的随机码："+ URLTools.RAMDOM);
			
			String message = HttpRequest.getInstance().httpPost("http://" + URLTools.IP + URLTools.SUBQUESTION, params, mContext);
			
			Log.d("MyMenu", "反馈问题返回的数据："+message);
			
			// A null or empty reply, or a reply whose state cannot be parsed, ends the run without
			// any message to the user.
			if (message != null && !"".equals(message)){
				
				String returncode = PaseJsonUtil.getInstence().parseState(message);
				if (returncode != null){
					
					// Only the state "1" counts as success. For example, a state of "0" goes to
					// requestError with "0", and myHandler is never told.
					if (returncode.equals("1")){
						
						myHandler.sendEmptyMessage(SUB_SUCCESS);
					}else{
						Tools.getInstance().requestError(mContext, returncode);
					}
					
				}
				
			}
			
		}
	}; 
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * built this MyMenu; handleMessage runs there, which is where the toast is shown.
	 */
	Handler myHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			
			// Only SUB_SUCCESS produces output; any other code is ignored.
			if (msg.what == SUB_SUCCESS){
				
				Toast.makeText(mContext, "问题反馈成功", Toast.LENGTH_SHORT).show();				
			}
			
		};
		
	};
	/**
	 * Sets the Dialog field mShowing through reflection and then calls dismiss. With flag false,
	 * dismiss treats the dialog as already hidden and leaves it on screen; with flag true, dismiss
	 * closes it normally.
	 */
	public void show(final DialogInterface dialog, boolean flag) {

		try {
			// getSuperclass is used because mShowing is declared on the Dialog base class, and
			// getDeclaredField only searches the exact class it is called on.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, flag);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
