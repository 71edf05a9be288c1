/*
 * Dialog form of the height wheel, tied to RegisterActivity, with the same index-to-height mapping
 * as the activity picker. It opens on the height saved in SharedPreferenceUtil. Confirming saves
 * the chosen height, hands it to RegisterActivity.setHeight, then closes through cancel(). The
 * cancel button closes without saving, and neither path sends a broadcast.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;
import com.telvitor.ble_bracelet_04.widget.wheelview.NumericWheelAdapter;
import com.telvitor.ble_bracelet_04.widget.wheelview.WheelView;

/**
 * 个人资料的身高设置Dialog
 * <p>
 * Dialog version of the height picker. It uses the same 90..230 cm range and minus-90 index
 * offset, and reports back to RegisterActivity.
 */
public class HeightSetDialog extends Dialog implements View.OnClickListener {

    /**
     * Typed as RegisterActivity so onClick can pass the result back; it also serves as the Context
     * for preferences and resources.
     */
    private RegisterActivity context;
    private WheelView wheelView;
    private Button btn_cancel;
    private Button btn_sure;
    private SharedPreferenceUtil sp;

    public HeightSetDialog(RegisterActivity context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_height_set);

        // Created in onCreate, which a Dialog runs on first show, so sp is only usable once the
        // dialog has been shown.
        sp = new SharedPreferenceUtil(context);

        initView();
    }

    private void initView() {

        btn_cancel = (Button) findViewById(R.id.dialog_height_btn_cancel);
        btn_sure = (Button) findViewById(R.id.dialog_height_btn_sure);
        btn_cancel.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        wheelView = (WheelView) findViewById(R.id.dialog_height_wheelview);

        // The saved height minus HEIGHT_MIN is both the highlighted index and the wheel's starting
        // position.
        HeightNumericAdapter adapter = new HeightNumericAdapter(context, Constants.HEIGHT_MIN,
                Constants.HEIGHT_MAX, sp.getHeight() - Constants.HEIGHT_MIN);

        adapter.setItemResource(R.layout.item_wheel_view);
        adapter.setItemTextResource(R.id.item_wheel_value);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(sp.getHeight() - Constants.HEIGHT_MIN);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.dialog_height_btn_cancel:
            cancel();
            break;

        case R.id.dialog_height_btn_sure:
            // The preference and RegisterActivity receive the same value: the wheel index plus
            // HEIGHT_MIN.
            sp.setHeight(wheelView.getCurrentItem() + Constants.HEIGHT_MIN);
            context.setHeight(wheelView.getCurrentItem() + Constants.HEIGHT_MIN);
            // cancel() closes the dialog and also notifies any OnCancelListener set on it, on the
            // confirm path as well as the cancel path.
            cancel();
            break;

        }
    }

    /**
     * 身高选择的Adapter
     */
    private class HeightNumericAdapter extends NumericWheelAdapter {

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
            // The red row stays at the index saved when the dialog opened, not at the wheel's live
            // position.
            if (currentItem == currentValue) {
                view.setTextColor(Color.RED);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Set before super.getItem so configureTextView, if called while building this row,
            // sees this row's index.
            currentItem = index;
            View view = super.getItem(index, cachedView, parent);
            TextView tv_unit = (TextView) view
                    .findViewById(R.id.item_wheel_unit);
            // The unit label text is read from RegisterActivity's resources, since the adapter
            // holds no context of its own here.
            tv_unit.setText(context.getResources().getString(
                    R.string.personal_text_height_cm));
            return view;
        }
    }

}
