/*
 * Shows mock-exam detail rows: car type, subject, start time, score and time spent. Each row comes
 * from a MoniXiangqingBean in the list the constructor receives, and that same list backs
 * getCount, getList and getView. Views are looked up once per inflated row and kept in a HolerView
 * tag for reuse. Row backgrounds alternate and reuse the xq_list_back colour from the theory
 * detail list.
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

import com.dg.jspxcx.bean.MoniXiangqingBean;
import com.dg.jspxcx.util.StringUtils;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.List;

public class MNXqAdapter extends ArrayAdapter<MoniXiangqingBean> {

	private LayoutInflater inflater;
	private Context mcoContext = null;
	private List<MoniXiangqingBean> data = null;

	public MNXqAdapter(Context context, int textViewResourceId,
			List<MoniXiangqingBean> list) {
		super(context, textViewResourceId, list);
		data = list;
		inflater = LayoutInflater.from(context);
		this.mcoContext = context;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Valid only when the constructor was given an ArrayList. Other List types throw
	 * ClassCastException at this cast.
	 */
	public ArrayList<MoniXiangqingBean> getList() {
		return (ArrayList<MoniXiangqingBean>) data;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HolerView holerView = null;
		if (convertView == null) {
			holerView = new HolerView();
			convertView = inflater.inflate(R.layout.mnxqitem, null);
			holerView.line = (LinearLayout) convertView
					.findViewById(R.id.mn_list_back);
			holerView.CarTypeName = (TextView) convertView
					.findViewById(R.id.tx_kscx);
			holerView.SubjectName = (TextView) convertView
					.findViewById(R.id.tx_kskm);
			holerView.BeginTime = (TextView) convertView
					.findViewById(R.id.tx_kssj);
			holerView.Score = (TextView) convertView.findViewById(R.id.tx_score);
			holerView.ExamTime = (TextView) convertView
					.findViewById(R.id.tx_sysc);
			convertView.setTag(holerView);
		} else {
			holerView = (HolerView) convertView.getTag();
		}
		if (data == null || data.isEmpty()) {
			return convertView;
		} else {
			MoniXiangqingBean bean = data.get(position);
			// Position parity picks the background: 0 and 2 are white, while 1 and 3 take
			// R.color.xq_list_back, reapplied on every bind.
			if (position % 2 == 0) {
				holerView.line.setBackgroundColor(Color.WHITE);
			} else {
				holerView.line
						.setBackgroundColor(mcoContext.getResources().getColor(R.color.xq_list_back));
			}
			holerView.CarTypeName.setText(bean.getCarTypeName());
			holerView.SubjectName.setText(bean.getSubjectName());
			holerView.BeginTime.setText(bean.getBeginTime());
			// The score string is shown as received, with no number conversion.
			holerView.Score.setText(bean.getScore());
			// The exam time is text. It goes through StringUtils.toInt and then
			// StringUtils.secToTime, and the formatted string is what appears in the row.
			String time=bean.getExamTime();
			int timelong=StringUtils.toInt(time);
			String timeformat=StringUtils.secToTime(timelong);
			holerView.ExamTime.setText(timeformat);
		}
		return convertView;
	}

	public class HolerView {
		LinearLayout line;
		TextView CarTypeName;
		TextView SubjectName;
		TextView BeginTime;
		TextView Score;
		TextView ExamTime;
	}
}
