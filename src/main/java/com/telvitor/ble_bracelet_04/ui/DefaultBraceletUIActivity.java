/*
 * Links the radio group to a stored code from 0 to 4. Opening the screen selects the button for
 * the stored code. Each change of selection saves the new code and, while a BLE service exists,
 * sends configuration data built from the stored preferences. initView() runs before init(), so
 * the listener is already in place when init() calls check(). That call fires the listener, and
 * re-saves and resends, whenever it changes the group's selection.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.Tab;
import com.telvitor.ble_bracelet_04.util.GattAttributes;
import com.telvitor.ble_bracelet_04.util.MessageUtil;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

/**
 * Picks which screen the bracelet shows by default. The choice is stored as a code from 0 to 4 and
 * sent straight to the bracelet.
 */
public class DefaultBraceletUIActivity extends Activity {

    private RadioGroup mRadioGroup;
    private SharedPreferenceUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_default_ui);

        // The same preferences object serves as the stored code and as the input for
        // getConfigure2008Data.
        sp = new SharedPreferenceUtil(this);
        initView();
        init();
    }

    private void initView(){
        mRadioGroup = (RadioGroup)findViewById(R.id.default_ui_radiogroup);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id not listed here saves nothing, but sendConfigureData still runs.
                switch(checkedId){
                    case R.id.default_ui_rbtn_time:
                        // Codes 0 to 4, as SetDefaultUiDialog and getConfigure2008Data use them.
                        sp.setBraceletDefaultUI(0);
                        break;
                    case R.id.default_ui_rbtn_step:
                        sp.setBraceletDefaultUI(1);
                        break;
                    case R.id.default_ui_rbtn_calories:
                        sp.setBraceletDefaultUI(2);
                        break;
                    case R.id.default_ui_rbtn_mileage:
                        sp.setBraceletDefaultUI(3);
                        break;
                    case R.id.default_ui_rbtn_current:
                        sp.setBraceletDefaultUI(4);
                        break;
                }
                sendConfigureData();
            }
        });
    }

    private void init(){
        // Maps the stored code back to its radio button, the reverse of the listener's switch.
        switch(sp.getBraceletDefaultUI()){
            case 0:
                mRadioGroup.check(R.id.default_ui_rbtn_time);
                break;
            case 1:
                mRadioGroup.check(R.id.default_ui_rbtn_step);
                break;
            case 2:
                mRadioGroup.check(R.id.default_ui_rbtn_calories);
                break;
            case 3:
                mRadioGroup.check(R.id.default_ui_rbtn_mileage);
                break;
            case 4:
                mRadioGroup.check(R.id.default_ui_rbtn_current);
                break;
            default:
                // An unknown or unset stored value selects the current option. The listener then
                // saves it as 4.
                mRadioGroup.check(R.id.default_ui_rbtn_current);
                break;
        }
    }

    private void sendConfigureData(){
        // The service is only available while bound to the bracelet
        if(Tab.mBluetoothLeService == null){
            return;
        }
        // The message is built from the preferences, not from checkedId, so the value saved just
        // before this call is already part of it.
        GattAttributes.sendMessage(Tab.mBluetoothLeService.getGatt(), GattAttributes.UUID_SEND_DEFAULT_8, MessageUtil.getConfigure2008Data(sp));
    }

}
