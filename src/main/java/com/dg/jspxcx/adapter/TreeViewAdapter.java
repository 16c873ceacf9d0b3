/*
 * Renders a flat list of tree nodes as outline rows and indents each icon by the node's level.
 * Three top-level subject names, matched by exact text, get a larger font, a grey background,
 * their own icon and a right-arrow icon. Other nodes show a collapsed or expanded icon if they
 * have children. Leaf nodes show a video icon, with text that is green once watched and black
 * otherwise. All icons are decoded once in the constructor and shared by every row.
 */
package com.dg.jspxcx.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg.jspxcx.bean.TreenBean;
import com.privafen.dg.R;

import java.util.List;

public class TreeViewAdapter extends ArrayAdapter {
	private LayoutInflater mInflater;
	private Context mContext;

	private List<TreenBean> mNodes;
	private Bitmap km1Icon;
	private Bitmap km2Icon;
	private Bitmap km3Icon;
	private Bitmap mIconCollapse;
	private Bitmap mIconExpand;
	private Bitmap mIconVideo;
	private Bitmap rightIcon;

	public TreeViewAdapter(Context context, int textViewResourceId,
			List<TreenBean> objects) {
		super(context, textViewResourceId, objects);

		mContext = context;
		mInflater = LayoutInflater.from(context);

		mNodes = objects;

		km1Icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.kemuyi);
		km2Icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.kemuer);
		km3Icon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.kemusan);

		mIconCollapse = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.close);

		mIconExpand = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.open);

		mIconVideo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.film);

		rightIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.smallright);

	}

	public int getCount() {
		return mNodes.size();
	}

	/**
	 * Returns the position itself, not the node. The node is only reached through mNodes.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not used. Because of this, no
		// font size, colour or background from another node carries over into this row.
		View v = mInflater.inflate(R.layout.outline, null);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) v.findViewById(R.id.text);
		holder.icon = (ImageView) v.findViewById(R.id.icon);

		TreenBean obj = mNodes.get(position);
		if (obj != null) {
			int level = obj.getLevel();
			// Left padding grows by 20 per level, starting at 20: level 0 gives 20 and level 2
			// gives 60.
			holder.icon.setPadding((level + 1) * 20,
					holder.icon.getPaddingTop(), 0,
					holder.icon.getPaddingBottom());
			holder.text.setText(obj.getName());
			if (holder.text.getText().toString().equals("科目一")
					|| holder.text.getText().toString().equals("科目二")
					|| holder.text.getText().toString().equals("科目四")) {
				holder.text.setTextSize(17);

				v.setBackgroundColor(Color.rgb(220, 220, 220));
				// icon2 is looked up only for the three subject rows, and those are the only
				// branches below that set it.
				holder.icon2 = (ImageView) v.findViewById(R.id.icon2);
			}

			v.setTag(holder);

			if (holder.text.getText().toString().equals("科目一")) {
				holder.icon.setImageBitmap(km1Icon);
				holder.icon2.setImageBitmap(rightIcon);
			} else if (holder.text.getText().toString().equals("科目二")) {
				holder.icon.setImageBitmap(km2Icon);
				holder.icon2.setImageBitmap(rightIcon);
			} else if (holder.text.getText().toString().equals("科目四")) {
				holder.icon.setImageBitmap(km3Icon);
				holder.icon2.setImageBitmap(rightIcon);
			} else if (obj.isMhasChild() == true && obj.isExpanded() == false) {
				holder.icon.setImageBitmap(mIconCollapse);
			} else if (obj.isMhasChild() == true && obj.isExpanded() == true) {
				holder.icon.setImageBitmap(mIconExpand);
			} else if (obj.isMhasChild() == false) {
				holder.icon.setImageBitmap(mIconVideo);
				// 已看过的视频显示为绿色
				if (obj.getIsLook().equals("true")) {
					holder.text
							.setTextColor(mContext.getResources().getColor(
									R.color.green));
				} else {
					holder.text
							.setTextColor(mContext.getResources().getColor(
									R.color.black));
				}

			}
		}

		return v;
	}

	class ViewHolder {
		TextView text;
		ImageView icon;
		ImageView icon2;
	}
}
