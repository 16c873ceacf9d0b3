/*
 * Shows theory-training detail rows: subject, video name, start time, end time and valid study
 * time. Each row is filled from a LilunXiangqingBean in the list passed to the constructor, which
 * getCount, getList and getView all read directly. The views found at inflation are cached in a
 * HolerView tag and reused. Backgrounds alternate by position so adjacent rows stay
 * distinguishable.
 */
package com.dg.jspxcx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dg.jspxcx.bean.LilunXiangqingBean;
import com.dg.jspxcx.util.StringUtils;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.List;

public class LLXqAdapter extends ArrayAdapter<LilunXiangqingBean> {

	private LayoutInflater inflater;
	private Context mcoContext = null;
	private List<LilunXiangqingBean> data = null;

	public LLXqAdapter(Context context, int textViewResourceId,
			List<LilunXiangqingBean> list) {
		super(context, textViewResourceId, list);
		data = list;
		inflater = LayoutInflater.from(context);
		this.mcoContext = context;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Works only when the constructor received an ArrayList. Any other List type fails the cast
	 * here.
	 */
	public ArrayList<LilunXiangqingBean> getList() {
		return (ArrayList<LilunXiangqingBean>) data;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolerView holerView = null;
		if (convertView == null) {
			holerView = new HolerView();
			convertView = inflater.inflate(R.layout.xqitem, null);
			holerView.line = (LinearLayout) convertView
					.findViewById(R.id.xq_list_back);
			holerView.tx_pxkm = (TextView) convertView
					.findViewById(R.id.tx_pxkm);
			holerView.tx_pxnr = (TextView) convertView
					.findViewById(R.id.tx_pxnr);
			holerView.tx_starttime = (TextView) convertView
					.findViewById(R.id.tx_starttime);
			holerView.tx_endtime = (TextView) convertView
					.findViewById(R.id.tx_endtime);
			holerView.tx_time = (TextView) convertView.findViewById(R.id.tx_time);	
			convertView.setTag(holerView);
		} else {
			holerView = (HolerView) convertView.getTag();
		}
		if (data == null || data.isEmpty()) {
			return convertView;
		} else {
			LilunXiangqingBean bean = data.get(position);
			// Even positions are white and odd positions use R.color.xq_list_back, so rows 0, 1
			// and 2 show white, tinted, white. A recycled row is recoloured every time.
			if (position % 2 == 0) {
				holerView.line.setBackgroundColor(Color.WHITE);
			} else {
				holerView.line
						.setBackgroundColor(mcoContext.getResources().getColor(R.color.xq_list_back));
			}
			holerView.tx_pxkm.setText(bean.getSubjectName());
			holerView.tx_pxnr.setText(bean.getVideoName());
			holerView.tx_starttime.setText(bean.getBeginTime());
			holerView.tx_endtime.setText(bean.getEndTime());
			// The valid study time arrives as text. It is converted with StringUtils.toInt and
			// then formatted by StringUtils.secToTime before display.
			String time=bean.getValidStuTime();
			int timelong=StringUtils.toInt(time);
			String timeformat=StringUtils.secToTime(timelong);
			holerView.tx_time.setText(timeformat);
		}
		return convertView;
	}

	public class HolerView {
		LinearLayout line;
		TextView tx_pxkm;
		TextView tx_pxnr;
		TextView tx_starttime;
		TextView tx_endtime;
		TextView tx_time;
	}
}
