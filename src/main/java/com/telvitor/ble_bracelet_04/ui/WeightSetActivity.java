/*
 * Lets the user pick a body weight in kilograms on a wheel covering Constants.WEIGHT_MIN to
 * WEIGHT_MAX, where row index = weight − WEIGHT_MIN. The row of the stored weight starts selected
 * and is drawn in red. Confirm stores the chosen weight and broadcasts ACTION_SETTING_INIT so
 * other screens reload their settings. The activity is kept in Tab.currentActivityContextList
 * while it exists.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.NumericWheelAdapter;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

/*
 * 
 * WeightSet Activity
 * 
 * Description: for settings the current weight kg
 * 
 * 
 */

public class WeightSetActivity extends Activity implements View.OnClickListener {

	private WheelView wheelView;

	private Button btn_cancel; 
	private Button btn_sure;
	
	private int currentItem = 0 ;
	
	private SharedPreferenceUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Tab.currentActivityContextList.add(this);
		setContentView(R.layout.activity_weight_set);
		sp = new SharedPreferenceUtil(this);
		initView();
	}

	private void initView() {
		btn_cancel = (Button) findViewById(R.id.weightset_btn_cancel);
		btn_sure = (Button) findViewById(R.id.weightset_btn_sure);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		wheelView = (WheelView) findViewById(R.id.weightset_wheelview);				//获取自定义的wheelview
		// The last argument is the row index of the stored weight, used for highlighting; with a
		// minimum of 30 and a stored weight of 65, that is row 35.
		WeightNumericAdapter adapter = new WeightNumericAdapter(this, Constants.WEIGHT_MIN, Constants.WEIGHT_MAX , sp.getWeight() - Constants.WEIGHT_MIN);
		adapter.setItemResource(R.layout.item_wheel_view);
		adapter.setItemTextResource(R.id.item_wheel_value);
		wheelView.setViewAdapter(adapter);
		// Uses the same offset, so the wheel opens on the stored weight.
		wheelView.setCurrentItem(sp.getWeight() - Constants.WEIGHT_MIN);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weightset_btn_sure:
			// Reverses the offset: row 35 + 30 gives a weight of 65.
			sp.setWeight(wheelView.getCurrentItem() + Constants.WEIGHT_MIN);
			
			Intent intent_main = new Intent(Constants.ACTION_SETTING_INIT);
			sendBroadcast(intent_main);
			finish();
			break;

		case R.id.weightset_btn_cancel:
			finish();
			break;
		}
	}
	
	/**
	 * Numeric wheel adapter that draws the stored weight's row in red and adds the kilogram unit
	 * label to every row.
	 */
	private class WeightNumericAdapter extends NumericWheelAdapter {
	    // Index of current item
	    int currentItem;
	    // Index of the item to be highlighted
	    int currentValue;

	    public WeightNumericAdapter(Context context, int minValue, int maxValue, int current) {
	        super(context, minValue, maxValue);
	        this.currentValue = current;
	        // Every row uses a text size of 16.
	        setTextSize(16);
	    }

	    @Override
	    protected void configureTextView(TextView view) {
	        super.configureTextView(view);
	        // Both are row indexes: only the row of the stored weight is drawn red.
	        if (currentItem == currentValue) {
	            view.setTextColor(Color.RED);
	        }
	        view.setTypeface(Typeface.SANS_SERIF);
	    }

	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        // Recorded before super.getItem, because configureTextView compares currentItem with
	        // currentValue to decide the red colour.
	        currentItem = index;
	        View view = super.getItem(index, cachedView, parent);
	        TextView tv_unit = (TextView) view.findViewById(R.id.item_wheel_unit);
	        // Set on every call, so reused row views also show the unit.
	        tv_unit.setText(WeightSetActivity.this.getResources().getString(R.string.personal_text_weight_kg));
	        return view;
	    }

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the add to Tab.currentActivityContextList in onCreate.
		Tab.currentActivityContextList.remove(this);
	}
}
