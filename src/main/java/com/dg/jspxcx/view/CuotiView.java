/*
 * Builds a grid of numbered buttons, five per row, one per entry in BaseActivity.kaotibhList, and
 * positions them itself in onLayout. Sizes are computed once at construction from
 * BaseActivity.screenWidth, so both static values must be set before the view is created. Tapping
 * a button starts CuotiActivity with that button's zero-based index as the cuotiIndex extra.
 */
package com.dg.jspxcx.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dg.jspxcx.activity.BaseActivity;
import com.dg.jspxcx.activity.CuotiActivity;

import java.util.ArrayList;
import java.util.List;

public class CuotiView extends ViewGroup {
	private int row = 1 ;
	private int col = 1 ;
	private List<Button> list ;
	/**
	 * These defaults are replaced in addItemView; jiange stays 0 unless the screen is wider than
	 * 900 pixels.
	 */
	private int itemWidth = 90,itemHeight = 70,jiange = 0;
	private Context myContext;
	
	
	
	public CuotiView(Context context) {
		super(context);
		myContext = context;
		addItemView();
	}
	
	public CuotiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
		addItemView();
	}

	public CuotiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myContext = context;
		addItemView();
	}

	public List<Button> getList() {
		return list;
	}

	public void setList(List<Button> list) {
		this.list = list;
	}
	private void addItemView() {
		col = 5;
		list = new ArrayList<Button>();
			//行数
			if(BaseActivity.kaotibhList.size()%col==0){
				row = BaseActivity.kaotibhList.size()/col;
			}else{
				// Rounds up, so 12 entries give 12/5+1 = 3 rows.
				row = BaseActivity.kaotibhList.size()/col+1;
			}
			int total = BaseActivity.screenWidth;//总计带间隔的宽
			if(total>900){
				// Beyond 900 pixels the grid width is capped and a fifth of the excess becomes
				// extra gap. For example, a width of 1080 gives jiange 36 and itemWidth (900-45)/5
				// = 171, while 720 gives jiange 0 and itemWidth 135.
				jiange = (total-900)/5;
				total = 900;
			}
			itemWidth = (total-45)/col;
			itemHeight = itemWidth;
			int index = 0;
		// The last row is filled to all 5 columns, so up to 4 buttons beyond the question count
		// can exist, e.g. 12 questions create 15 buttons; those are hidden and take no taps.
		for(int i = 0;i<row;i++){
			for (int j = 0; j < col; j++) {
				 Button button = new Button(myContext);
				 button.setWidth(itemWidth);
				 button.setHeight(itemHeight);
				 button.setText((index+1)+"");
				 // The id doubles as the question index that the click handler reads back.
				 button.setId(index);
				 button.setTextSize(15);
				 button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CLIP_VERTICAL);
				 button.setPadding(0, (int) (itemHeight*0.25), 0, 0);
				 button.setOnClickListener(viewOnclick);
				 if (index >= BaseActivity.kaotibhList.size()) {
					 button.setVisibility(View.INVISIBLE);
				 }
				 addView(button, new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.WRAP_CONTENT,
				 ViewGroup.LayoutParams.WRAP_CONTENT));
				 list.add(button);
				 index++;
			}
		}
		 setList(list);
	}
	 OnClickListener viewOnclick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cuotiIndex = v.getId();
				Intent intent = new Intent(myContext,CuotiActivity.class);
				intent.putExtra("cuotiIndex", cuotiIndex);
				myContext.startActivity(intent);
			}
	   };
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Starting one cell to the left lets the first child take the same column step as the
			// rest, landing at 0, or at (20+jiange)/2 when there is extra gap.
			int childLeft = -itemWidth;
			int childTop = 0;
			if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						// Every fifth child starts a new row one itemHeight lower, back at the
						// left offset.
						if (i % col == 0 && i > 0) {
							if(jiange==0){
								 childLeft = 0;
							 }else{
								 childLeft = 0+(20+jiange)/2;
							 }
							 
							 childTop += itemHeight;
						} else {
							 if(jiange==0){
								 childLeft += itemWidth;
							 }else{
								 childLeft += itemWidth+(20+jiange)/2;
							 }
							
						}
						// Each button is inset 12 pixels at the top and left of its cell. With
						// jiange 36 the column step is 171 + 28 = 199.
						list.get(i).layout(childLeft+12,
								childTop+12, childLeft
										+ (itemWidth),
										childTop + (itemHeight));
					}
				}
	}


}
