/*
 * Title-less dialog that lets the user pick the bracelet's default screen as a number from 0 to 4.
 * Each radio change stores the number in SharedPreferenceUtil, sends a configuration built from
 * those preferences to the bracelet over GATT, and passes the stored number to the listener.
 * onCreate creates sp before initView and init because both use it, and init runs after the
 * listener is attached. RadioGroup.check fires the listener whenever the id it checks differs from
 * the one already checked, so opening the dialog can itself store, send and report the current
 * value once.
 */
package com.telvitor.ble_bracelet_04.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class SetDefaultUiDialog extends Dialog {

    private OnDefaultUiChangeListener mOnDefaultUiChangeListener;

    public interface OnDefaultUiChangeListener {
        public void onDefaultUiChange(int currentUi);
    }

    private Context mContext;
    private RadioGroup mRadioGroup;
    private SharedPreferenceUtil sp;

    /**
     * The listener must be non-null, because onCheckedChanged calls it without a check.
     */
    public SetDefaultUiDialog(Context context, OnDefaultUiChangeListener onDefaultUiChangeListener) {
        super(context);
        this.mContext = context;
        this.mOnDefaultUiChangeListener = onDefaultUiChangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features once content has been
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_defaultui);

        sp = new SharedPreferenceUtil(mContext);

        initView();
        init();
    }

    private void initView() {
        mRadioGroup = (RadioGroup) findViewById(R.id.dialog_defaultui_rg);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside these five cases leaves the stored number as it was, but the
                // configuration is still sent and reported.
                switch (checkedId) {
                    case R.id.dialog_defaultui_rbtn_time:
                        sp.setBraceletDefaultUI(0);
                        break;
                    case R.id.dialog_defaultui_rbtn_step:
                        sp.setBraceletDefaultUI(1);
                        break;
                    case R.id.dialog_defaultui_rbtn_calories:
                        sp.setBraceletDefaultUI(2);
                        break;
                    case R.id.dialog_defaultui_rbtn_mileage:
                        sp.setBraceletDefaultUI(3);
                        break;
                    case R.id.dialog_defaultui_rbtn_current:
                        sp.setBraceletDefaultUI(4);
                        break;
                }
                // Runs after the write above so that the payload built from sp includes the new
                // choice.
                sendConfigureData();
                // Reports the number read back from preferences rather than the view id.
                mOnDefaultUiChangeListener.onDefaultUiChange(sp.getBraceletDefaultUI());
            }
        });
    }

    private void init() {
        int number = sp.getBraceletDefaultUI();
        // Stored values outside 0 to 4 fall back to the same button as 4.
        switch (number) {
            case 0:
                mRadioGroup.check(R.id.dialog_defaultui_rbtn_time);
                break;
            case 1:
                mRadioGroup.check(R.id.dialog_defaultui_rbtn_step);
                break;
            case 2:
                mRadioGroup.check(R.id.dialog_defaultui_rbtn_calories);
                break;
            case 3:
                mRadioGroup.check(R.id.dialog_defaultui_rbtn_mileage);
                break;
            case 4:
                mRadioGroup.check(R.id.dialog_defaultui_rbtn_current);
                break;
            default:
                mRadioGroup.check(R.id.dialog_defaultui_rbtn_current);
                break;
        }
    }

    private void sendConfigureData() {
        // Needs Tab.mBluetoothLeService to be set whenever a choice is made, since its GATT is
        // read here on each change.
        GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(),
                GattAttributes.UUID_SEND_DEFAULT_8, MessageUtil.getConfigure2008Data(sp));
    }
}
