/*
 * Shows study-time records as rows with a type name, the time already done, the time needed and an
 * audit result. Rows reuse recycled views through a tag holder and alternate two background
 * colours for striping.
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

import com.dg.jspxcx.bean.Xsxx;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.List;

public class XsAdapter extends ArrayAdapter<Xsxx> {

	/**
	 * The list this adapter shows, one per instance.
	 */
	private List<Xsxx> data = null;

	private LayoutInflater inflater;

	private Context mcoContext;

	public XsAdapter(Context context, int textViewResourceId, List<Xsxx> data) {
		super(context, textViewResourceId, data);
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.mcoContext = context;
	}

	public class HolerView {

		TextView typeName;
		TextView haveTime;
		TextView needTime;
		TextView auditState;

		LinearLayout line;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * The cast needs the list given to the constructor to be an ArrayList, or a ClassCastException
	 * is thrown.
	 */
	public ArrayList<Xsxx> getList() {

		return (ArrayList<Xsxx>) data;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolerView holer = null;
		if (convertView == null) {

			holer = new HolerView();

			convertView = inflater.inflate(
					com.privafen.dg.R.layout.xsitem,
					null);

			holer.line = (LinearLayout) convertView
					.findViewById(com.privafen.dg.R.id.xs_list_back);

			holer.typeName = (TextView) convertView
					.findViewById(com.privafen.dg.R.id.tx_typeName);
			holer.haveTime = (TextView) convertView
					.findViewById(com.privafen.dg.R.id.tx_haveTime);
			holer.needTime = (TextView) convertView
					.findViewById(com.privafen.dg.R.id.tx_needTime);
			holer.auditState = (TextView) convertView
					.findViewById(com.privafen.dg.R.id.tx_isornot);

			convertView.setTag(holer);
		}

		else {

			holer = (HolerView) convertView.getTag();

		}

		if (data != null && !data.isEmpty()) {
			Xsxx xsxx = data.get(position);
			// Stripes by position parity: even rows are white and odd rows use the xq_list_back
			// colour, so position 3 gets the resource colour. Both branches set a colour, so a
			// recycled row never keeps the wrong stripe.
			if (position % 2 == 0) {
				holer.line.setBackgroundColor(Color.WHITE);
			} else {
				holer.line.setBackgroundColor(mcoContext.getResources().getColor(
						com.privafen.dg.R.color.xq_list_back));
			}
			holer.haveTime.setText(xsxx.getHaveTime());
			holer.needTime.setText(xsxx.getNeedTime());
			holer.typeName.setText(xsxx.getTypeName());
			// Only the exact string true shows the passed label. Null or any other value,
			// including TRUE, shows the other label.
			if ("true".equals(xsxx.getAuditState())) {
				holer.auditState.setText("通过");
			} else {
				holer.auditState.setText("未通过");
			}
		}

		return convertView;
	}
}
