/*
 * Screen that lets the user pick a height on a wheel spanning Constants.HEIGHT_MIN to HEIGHT_MAX,
 * opened on the height saved in SharedPreferenceUtil. Wheel index and height differ by HEIGHT_MIN
 * both ways: a saved height 80 above the minimum shows at index 80, and index 80 saves that height
 * back. Confirming stores the height and broadcasts ACTION_SETTING_INIT before closing; cancelling
 * closes without saving.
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

public class HeightSetActivity extends Activity implements View.OnClickListener {

    private WheelView wheelView;
    private Button btn_cancel;
    private Button btn_sure;
    private SharedPreferenceUtil sp;
    private int currentItem = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Listed in Tab.currentActivityContextList until onDestroy removes it.
        Tab.currentActivityContextList.add(this);
        setContentView(R.layout.activity_height_set);

        sp = new SharedPreferenceUtil(this);

        initView();
    }

    private void initView() {

        btn_cancel = (Button) findViewById(R.id.heightset_btn_cancel);
        btn_sure = (Button) findViewById(R.id.heightset_btn_sure);
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.heightset_wheelview);

        // The last argument is the index of the saved height, which the adapter paints red;
        // setCurrentItem below scrolls the wheel to that same index.
        HeightNumericAdapter adapter = new HeightNumericAdapter(this, Constants.HEIGHT_MIN, Constants.HEIGHT_MAX,
                sp.getHeight() - Constants.HEIGHT_MIN);

        adapter.setItemResource(R.layout.item_wheel_view);
        adapter.setItemTextResource(R.id.item_wheel_value);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(sp.getHeight() - Constants.HEIGHT_MIN);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.heightset_btn_cancel:

            finish();
            break;

        case R.id.heightset_btn_sure:
            // Converts the index back to centimetres before saving; the broadcast tells any
            // receiver of ACTION_SETTING_INIT that the setting changed.
            sp.setHeight(wheelView.getCurrentItem() + Constants.HEIGHT_MIN);
            Intent intent = new Intent(Constants.ACTION_SETTING_INIT);
            sendBroadcast(intent);
            finish();
            break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tab.currentActivityContextList.remove(this);
    }

    /**
     * 身高选择的Adapter
     */
    private class HeightNumericAdapter extends NumericWheelAdapter {

        /**
         * currentValue is the index to highlight, fixed at construction; currentItem is the index
         * of the row being built, set by getItem.
         */
        int currentValue;
        int currentItem;

        /** Constructor **/
        public HeightNumericAdapter(Context context, int minValue,
                int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            // Only the row whose index equals the height saved when the screen opened turns red,
            // so scrolling the wheel does not move the highlight.
            if (currentItem == currentValue) {
                view.setTextColor(Color.RED);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recorded before super.getItem so that configureTextView, when it runs while building
            // this row, compares this row's index.
            currentItem = index;
            View view = super.getItem(index, cachedView, parent);
            TextView tv_unit = (TextView) view
                    .findViewById(R.id.item_wheel_unit);
            // Every row gets the centimetre unit label beside its number.
            tv_unit.setText(HeightSetActivity.this.getResources().getString(
                    R.string.personal_text_height_cm));
            return view;
        }
    }

}
