/*
 * Displays a list of wrong-answer questions for review, each with its text, optional media (Flash,
 * GIF or bitmap), lettered options, correct and given answers, an explanation and a delete button.
 * When the delete button is tapped, a confirmation dialog opens. Confirming finds the matching
 * bean by the button's id, stores it in errbean, and starts a background thread that posts the
 * delete request. That thread reports back through myHandler, which shows a failure toast or
 * restarts MyCuoTiActivity on success.
 */
package com.dg.jspxcx.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dg.jspxcx.activity.MyCuoTiActivity;
import com.dg.jspxcx.bean.Cuotibean;
import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.bean.Optionbean;
import com.dg.jspxcx.http.HttpRequest;
import com.dg.jspxcx.util.PaseJsonUtil;
import com.dg.jspxcx.util.StringUtils;
import com.dg.jspxcx.util.Tools;
import com.dg.jspxcx.util.URLTools;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import pl.droidsonroids.gif.GifImageView;

public class CuotiAdapter extends ArrayAdapter<Cuotibean> implements
View.OnClickListener{
	private ArrayList<Cuotibean> data=null;
	/**
	 * Set by the confirm dialog just before the delete thread starts; delnable reads it, so it
	 * must be assigned first.
	 */
	private Cuotibean errbean=null;//选择错题信息
	private int dataIndex=0;
	private LayoutInflater inflater;
	private Context mcoContext=null;
	private String StuID=null;
	private Map<Integer, String> xuhaoMap=null;//选项序号
	private final int DEL_CUOTI_SUCC=1;
	private final int DEL_CUOTI_FAIL=0;
	private final int GIF_IMAGE_SUCCESS=2;
	private final int GIF_IMAGE_FAIL=3;
	/**
	 * Only the two delete codes are handled. On success it launches a new MyCuoTiActivity instead
	 * of removing the row from data.
	 */
	Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DEL_CUOTI_FAIL:
				Toast.makeText(mcoContext, "错题删除失败",
						Toast.LENGTH_SHORT).show();
				String code=(String) msg.obj;
				Tools.getInstance().requestError(mcoContext,code);
				break;
			case DEL_CUOTI_SUCC:
				Intent intent = new Intent(mcoContext,
						MyCuoTiActivity.class);
				mcoContext.startActivity(intent);
				
				break;
			default:
				break;
			}
		};
	};
	/**
	 * data is the same list handed to the superclass, so getCount, getView and ArrayAdapter all
	 * read one list.
	 */
	public CuotiAdapter(Context context, int textViewResourceId,
			ArrayList<Cuotibean> list,String StuID) {
		super(context, textViewResourceId, list);
		//初始化序号
		setXuhaoMap();
		this.data=list;		
		inflater=LayoutInflater.from(context);
		this.mcoContext=context;
		this.StuID=StuID;
	}
	/**
	 * Maps an option's position to its letter, covering positions 0 to 8 ("A" to "I"); a later
	 * position finds no letter in the map.
	 */
	private void setXuhaoMap(){
		if (xuhaoMap==null)
			xuhaoMap=new HashMap<Integer, String>();
		xuhaoMap.put(0, "A");
		xuhaoMap.put(1, "B");
		xuhaoMap.put(2, "C");
		xuhaoMap.put(3, "D");
		xuhaoMap.put(4, "E");
		xuhaoMap.put(5, "F");
		xuhaoMap.put(6, "G");
		xuhaoMap.put(7, "H");
		xuhaoMap.put(8, "I");
	}
	//获取所有试题
	public int getCount() {
		return data.size();
	}
	//获取试题
	public ArrayList<Cuotibean> getList(){
		return data;
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Runs the blocking HTTP delete off the calling thread and takes the id from errbean at the
	 * moment it runs.
	 */
	Runnable delnable = new Runnable()
    {
        @Override
        public void run()
        {
        	delMistake(StringUtils.toInt(errbean.getErrId()));
        }
    };
    /**
     * 删除错题
     * @param errId
     */
	private void delMistake(int errId) {
		Map<String, Object> params = new HashMap<String, Object>();
	    params.put("errIds", errId);
	    params.put("random", URLTools.RAMDOM);
	    params.put("stuId", StuID);
	    
		String returnValue  = HttpRequest.getInstance().httpPost("http://"+URLTools.IP
					+ URLTools.DELMISTAKES, params, mcoContext);
		String reValue=PaseJsonUtil.getInstence().parseState(returnValue);
		if (reValue!=null&&!"".equals(reValue)) {
		    if (reValue.equals("1")) {
		    	Message msg=new Message();
		    	msg.what=DEL_CUOTI_SUCC;
		    	msg.obj=reValue;
		    	myHandler.sendMessage(msg);
		    	
		} else {
			Message msg=new Message();
	    	msg.what=DEL_CUOTI_FAIL;	    	
	    	myHandler.sendMessage(msg);
			 }
		} else {
			Message msg=new Message();
	    	msg.what=DEL_CUOTI_FAIL;	    	
	    	myHandler.sendMessage(msg);
		}
	}
	private String paseState(String jsonStr) {
		String value = null;
		if (jsonStr != null && !jsonStr.equals("")) {
			value = "";
			try {
				JSONTokener jsonParser = new JSONTokener(jsonStr);
				JSONObject json = (JSONObject) jsonParser.nextValue();
				value = json.getString("Value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Reuses rows with the holder pattern: a new row is inflated and its views are looked up once,
	 * then the holder is stored as the tag and read back on recycled rows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HolerView holerView=null;
		if (convertView==null) {
			holerView=new HolerView();
			convertView=inflater.inflate(R.layout.cuotiitem, null);
			holerView.bar=(ProgressBar) convertView.findViewById(R.id.holdBar);
			holerView.holdText=(TextView) convertView.findViewById(R.id.holdtitle);
			holerView.image=(ImageView) convertView.findViewById(R.id.cuoti_image);
			holerView.webView = (WebView) convertView.findViewById(R.id.webview);
			holerView.title=(TextView) convertView.findViewById(R.id.title_cuoti);
			holerView.network_gifimageview=(GifImageView) convertView.findViewById(R.id.network_gifimageview);
			holerView.optionText=(TextView) convertView.findViewById(R.id.optionitem);
			holerView.rightAnswer=(TextView) convertView.findViewById(R.id.answer_error_cuoti);
			holerView.myAnswer=(TextView) convertView.findViewById(R.id.answer_error_cuoti2);
			holerView.delbutton=(Button) convertView.findViewById(R.id.btn_del_cuoti);
			holerView.explain=(TextView) convertView.findViewById(R.id.explain);

			convertView.setTag(holerView);
			
		}
		else {
			holerView=(HolerView) convertView.getTag();
		}
		// With no data, the row is returned unfilled.
		if (data==null||data.isEmpty()) {
			
			return convertView;
		} else {
			Cuotibean bean=data.get(position);
			// The position is numbered from one, so position 0 shows as "1)" followed by the
			// question text.
			holerView.title.setText((position+1)+")"+bean.getContent());
			
			// The loading bar appears only when a non-Flash picture path exists but its bitmap is
			// still null, meaning it has not loaded yet.
			if (bean.getPicPath()!=null&&!"".equals(bean.getPicPath())&&bean.getBitMap()==null&&!bean.isSWF()) {
				holerView.holdText.setVisibility(View.VISIBLE);
				holerView.bar.setVisibility(View.VISIBLE);
			}else {
				holerView.holdText.setVisibility(View.GONE);
				holerView.bar.setVisibility(View.GONE);
			}
			// Each media branch hides the other views because recycled rows may still show the
			// previous question's media.
			if (bean.isSWF()) {
				holerView.webView.setVisibility(View.VISIBLE);
				holerView.network_gifimageview.setVisibility(View.GONE);
				// Clearing the bitmap stops a recycled row from keeping an earlier question's
				// picture.
				holerView.image.setImageBitmap(null);
				// 把flash文件嵌入HTML页面中显示
				final String swfHtml ="<html><head><meta charset=\"utf-8\" /><title>swf</title></head>"+
						"<body><embed src=\""+TextUtils.htmlEncode(bean.getPicPath())+"\"  " +
						"bgcolor=\"#000000\"  " +
						"width=\"80%\" " +
						"height=\"80%\" " +
						"align=\"middle\" " +
						"allowScriptAccess=\"always\" " +
						"allowFullScreen=\"true\" " +
						"wmode=\"transparent\" " +
						"type=\"application/x-shockwave-flash\"> " +
						"</embed></body></html>";
					holerView.webView.getSettings().setJavaScriptEnabled(true);
					holerView.webView.getSettings().setPluginsEnabled(true);
					holerView.webView.getSettings().setAllowFileAccess(true);
					holerView.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					holerView.webView.getSettings().setLoadWithOverviewMode(true);
					holerView.webView.getSettings().setDefaultTextEncodingName("GBK") ;
					// The page loads only when a Flash player package is found; otherwise the
					// toast appears every time this row is bound.
					if(hasFlashPlayer()){
						holerView.webView.loadDataWithBaseURL(null, swfHtml, "text/html", "GBK", null);
					}else{
						Toast.makeText(mcoContext, "ADOBE FLASH PLAYER插件未安装或版本过低，不能显示动画", Toast.LENGTH_SHORT).show();
					}
			}
			else if (bean.isGIF())
			{
				holerView.network_gifimageview.setVisibility(View.VISIBLE);
		        holerView.network_gifimageview.setBackgroundDrawable(bean.getGifDrawable());
				holerView.webView.setVisibility(View.GONE);
				holerView.image.setImageBitmap(null);
			}
			else {
				holerView.network_gifimageview.setVisibility(View.GONE);
				holerView.webView.setVisibility(View.GONE);
				holerView.image.setImageBitmap(bean.getBitMap());
			}
			Optionbean options=bean.getOptionBean();
			List<OptionContentbean> contents=options.getOptionContentList();
			StringBuffer buffer=new StringBuffer("");
			// Each option becomes a letter plus its text and a blank line, e.g. j=0 with text "x"
			// appends "A)x\n\n".
			for (int j = 0; j < contents.size(); j++) {
				OptionContentbean o=contents.get(j);
				buffer.append(xuhaoMap.get(j)+")"+o.getOptionDesc()+"\n\n");
				
			}
			holerView.optionText.setText(buffer.toString());		
			holerView.rightAnswer.setText("正确答案：" + bean.getAnswer());
			holerView.myAnswer.setText("我的答案：" + bean.getErran());	
			holerView.explain.setText("题解：" + bean.getExplain());
			holerView.delbutton.setOnClickListener(this);
			// The errId is parsed to an int and used as the view id. The dialog matches it back by
			// comparing String.valueOf(id) with getErrId, so "42" matches but a form like "042"
			// would not.
			holerView.delbutton.setId(StringUtils.toInt(bean.getErrId()));
			
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so getView does not look them up again on recycled rows.
	 */
	public class HolerView{
		ProgressBar bar;
		TextView holdText;
		ImageView image;
		WebView webView;
		TextView title;
		GifImageView network_gifimageview;
		TextView optionText;
		TextView rightAnswer;	
		TextView myAnswer;	
		TextView explain;
		Button delbutton;
	}
	@Override
	public void onClick(final View v) {
		View view=LayoutInflater.from(mcoContext).inflate(R.layout.submitdialog, null);
		TextView tx_info = (TextView) view.findViewById(R.id.submit_kaoti);
		AlertDialog.Builder dialog=new AlertDialog.Builder(mcoContext);
		dialog.setView(view);
		// The negative button carries the confirm label and starts the delete; the positive button
		// carries the exit label and only cancels.
		dialog.setNegativeButton(R.string.dialog_btn_sure, new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(v.getId());
				String id=String.valueOf(v.getId());
				// A linear search stops at the first bean whose errId string equals the button id;
				// if none matches, nothing is deleted.
				for (int i=0;i<CuotiAdapter.this.data.size();i++) {
					Cuotibean bean= CuotiAdapter.this.data.get(i);
					if (bean.getErrId().equals(id)) {						
						errbean=bean;
						dataIndex=i;
						new Thread(delnable).start();
						break;
					}
				}
				
			}
		});
		dialog.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				
			}
		});
		tx_info.setText("确认删除错题？");
		// The dialog cannot be dismissed by back or outside taps, so one of the two buttons must
		// be chosen.
		dialog.setCancelable(false);
		dialog.show();
		
	}
	/**
	 * Kept as a field, so once a Flash package has been found it stays true for later calls.
	 */
	private boolean hasAdobePlayer=false;
	/**
	 * Scans every installed package on each call and matches by substring of the package name.
	 */
	public boolean hasFlashPlayer(){
		final PackageManager pm = mcoContext.getPackageManager();
	    final List<PackageInfo> lsPackageInfo = pm.getInstalledPackages(0);
	    for (PackageInfo pi : lsPackageInfo) {
	        if (pi.packageName.contains("com.adobe.flashplayer")) {
	        	hasAdobePlayer=true;
	            break;
	          }
	    }
		return hasAdobePlayer;

	}

}
