/*
 * Binds a list of answer options to rows. Each row shows a letter label, then either the option
 * text or its downloaded picture, and a check-box image. The constructor starts a background task
 * that fetches each remote picture into its bean. When the task ends, it calls
 * notifyDataSetChanged on the main thread so getView rebinds the rows with the bitmaps. Until
 * then, picture rows show their letter and whatever bitmap the bean already holds. The isCuoti
 * flag is fixed at construction; it greys the text and swaps the unchecked-box drawable.
 */
package com.dg.jspxcx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg.jspxcx.bean.OptionContentbean;
import com.dg.jspxcx.util.Tools;
import com.privafen.dg.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionAdapter extends ArrayAdapter<OptionContentbean> {

	/**
	 * The options this adapter shows, one list per instance.
	 */
	private List<OptionContentbean> data = null;
	/**
	 * Position-to-letter table filled by setXuhaoMap. It covers positions 0 to 8 only; for
	 * example, position 2 is labelled C.
	 */
	private Map<Integer, String> xuhaoMap;

	private boolean myIsCuoti = false;

	public class HolerView {
		TextView optionName;
		ImageView optionImage;
		ImageView radioButton;
	}

	private LayoutInflater inflater;

	private Context mcoContext;

	public OptionAdapter(Context context, int textViewResourceId,
			List<OptionContentbean> data, boolean isCuoti) {
		super(context, textViewResourceId, data);
		this.setXuhaoMap();
		this.data = data;
		this.myIsCuoti = isCuoti;
		this.inflater = LayoutInflater.from(context);
		this.mcoContext = context;

		// Started after data is assigned, so doInBackground always sees the list. The downloads
		// run off the main thread, and the list redraws in onPostExecute.
		new GetImageTask().execute();// 加载图片
	}

	private class GetImageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and writes bitmaps straight into this adapter's beans.
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					OptionContentbean obean = data.get(i);
					// Only non-empty paths containing http: are fetched, matched
					// case-insensitively through toLowerCase. Any other option keeps whatever
					// bitmap it already had.
					if (obean.getOptionImagePath() != null
							&& !"".equals(obean.getOptionImagePath())
							&& obean.getOptionImagePath().toLowerCase()
									.contains("http:")) {
						Bitmap optionbitMap = Tools.getInstance().getBitmap(
								obean.getOptionImagePath());
						obean.setOptionBitMap(optionbitMap);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the main thread once every download has finished, so rows bound before the
			// bitmaps arrived are rebound with them.
			OptionAdapter.this.notifyDataSetChanged();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	// 设置Map对象
	private void setXuhaoMap() {
		if (xuhaoMap == null) {
			xuhaoMap = new HashMap<Integer, String>();
		}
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

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * The cast needs the constructor's list to be an ArrayList, or a ClassCastException is thrown.
	 * The returned object is the adapter's own list, so changes to it change the rows.
	 */
	public ArrayList<OptionContentbean> getList() {
		return (ArrayList<OptionContentbean>) data;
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
					com.privafen.dg.R.layout.option,
					null);

			holer.optionName = (TextView) convertView
					.findViewById(com.privafen.dg.R.id.optionName);
			// Applied only when a row is first inflated. This is enough because the flag never
			// changes for an adapter, so recycled rows stay grey.
			if (myIsCuoti == true) {
				holer.optionName.setTextColor(Color.GRAY);
			}

			holer.optionImage = (ImageView) convertView
					.findViewById(com.privafen.dg.R.id.optionImage);

			holer.radioButton = (ImageView) convertView
					.findViewById(com.privafen.dg.R.id.radio);

			convertView.setTag(holer);
		}

		else {

			holer = (HolerView) convertView.getTag();

		}

		if (data != null && !data.isEmpty()) {
			OptionContentbean option = data.get(position);
			// Options whose text is blank after trimming are passed over, so none of this row's
			// views are set for them.
			if (!option.getOptionDesc().trim().equals("")) {
				// A remote picture path means the picture replaces the text, so the label is only
				// the letter, e.g. C). Other options show the letter and the text: position 0 with
				// text xyz reads A)  xyz. The image is cleared so a recycled row drops any old
				// picture.
				if (option.getOptionImagePath().toLowerCase().contains("http:")) {
					holer.optionName.setText(xuhaoMap.get(position) + ")");
					holer.optionImage.setImageBitmap(option.getOptionBitMap());
				} else {
					holer.optionName.setText(xuhaoMap.get(position) + ")  "
							+ option.getOptionDesc());
					holer.optionImage.setImageBitmap(null);
				}

				if (option.isCheck()) {
					holer.radioButton
							.setBackgroundResource(com.privafen.dg.R.drawable.btn_check_on);
				} else {
					// Unchecked options use a different box drawable in the mode set by isCuoti.
					if (myIsCuoti == false) {
						holer.radioButton
								.setBackgroundResource(com.privafen.dg.R.drawable.btn_check_off);
					} else {
						holer.radioButton
								.setBackgroundResource(com.privafen.dg.R.drawable.btn_check_enable);
					}
				}
			}
		}

		return convertView;
	}
}
