/*
 * First-run setup wizard that steps through five fragment pages with Last and Next text buttons,
 * tracking the visible page in currentFragmentID. A page is added to first_container on its first
 * visit, tagged with its index, and afterwards is only hidden and shown. This lets a recreated
 * activity find the pages again by tag. Finishing the last page stores the first-run flag as 1 and
 * opens SplashActivity, and a later start that finds the flag at 1 goes straight there.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.fragment.FirstBornFragment;
import com.telvitor.ble_bracelet_04.fragment.FirstHeightFragment;
import com.telvitor.ble_bracelet_04.fragment.FirstSexFragment;
import com.telvitor.ble_bracelet_04.fragment.FirstTargetFragment;
import com.telvitor.ble_bracelet_04.fragment.FirstWeightFragment;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

public class FirstSetActivity extends Activity implements View.OnClickListener {

    private TextView tv_last;
    private TextView tv_next;
    /**
     * The index in this array is the page number 0..4 used by currentFragmentID and as the
     * fragment tag; array order is wizard order.
     */
    private Fragment[] fragments = { new FirstSexFragment(this),
            new FirstBornFragment(this), new FirstHeightFragment(this),
            new FirstWeightFragment(this), new FirstTargetFragment(this) };
    private int currentFragmentID = 0;
    private SharedPreferenceUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_first_set);

        sp = new SharedPreferenceUtil(this);
        
        initView();

        // A flag of 1 means setup was completed before, so the wizard is skipped without showing
        // any page.
        if (sp.getFirst() == 1) {
            Intent intent = new Intent(FirstSetActivity.this,
                    SplashActivity.class);
            startActivity(intent);
            finish();
        } else if (savedInstanceState == null) {
            // Fresh start: only page 0 is added; later pages are added on their first visit by
            // changeFragment.
            init();
        } else {
            // Recreated: the pages come back from the fragment manager, shown or hidden as they
            // were, and the page index from the saved state.
            currentFragmentID = savedInstanceState.getInt("currentFragmentID");
            // Replaces the newly constructed instances with the ones the fragment manager
            // restored, so hide and show act on the fragments actually attached; pages never
            // visited keep their new instances.
            for (int i = 0; i < fragments.length; i++) {
                Fragment restored = getFragmentManager().findFragmentByTag(String.valueOf(i));
                if (restored != null) {
                    fragments[i] = restored;
                }
            }
            onClick(new View(this)); // a view without an id: only sets both buttons for the page
        }
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate when the activity is recreated.
        outState.putInt("currentFragmentID", currentFragmentID);
    }

    private void initView() {
        tv_last = (TextView) findViewById(R.id.first_tv_last);
        tv_next = (TextView) findViewById(R.id.first_tv_next);

        // The wizard opens on page 0, where there is no earlier page.
        tv_last.setEnabled(false);
        tv_last.setTextColor(getResources()
                .getColor(R.color.text_enable_false));

        tv_last.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    private void init() {

        FragmentTransaction mTransaction = getFragmentManager()
                .beginTransaction();
        mTransaction.add(R.id.first_container, fragments[0], "0");
        mTransaction.commit();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.first_tv_last:
            // tv_last is disabled on page 0, so the index never goes below 0. Going back always
            // re-enables Next, whatever state the page being left put it in.
            changeFragment(currentFragmentID, currentFragmentID - 1);
            currentFragmentID--;
            setNextEnable(true);
            break;
        case R.id.first_tv_next:

            if (!tv_last.isEnabled()) {
                tv_last.setEnabled(true);
            }
            // 如果是最后一个页卡
            if (currentFragmentID == 4) {

                sp.setFirst(1);
                Intent intent = new Intent(FirstSetActivity.this,
                        SplashActivity.class);
                startActivity(intent);
                finish();
            } else {
                // 如果不是最后一个页卡
                changeFragment(currentFragmentID, currentFragmentID + 1);
                currentFragmentID++;
            }

            break;

        default:
            break;
        }

        // Runs after every click, including the id-less call from onCreate, to match both buttons
        // to the current page. For example, moving from page 3 to 4 turns Next into the complete
        // text.
        if (currentFragmentID == 0) {
            tv_last.setEnabled(false);
            tv_last.setTextColor(getResources().getColor(
                    R.color.text_enable_false));
        } else {
            tv_last.setEnabled(true);
            tv_last.setTextColor(getResources().getColor(
                    R.color.press_text_color_selector));
        }

        if (currentFragmentID == 4) {
            tv_next.setText(getString(R.string.first_text_complete));
        } else {
            tv_next.setText(getString(R.string.first_text_next));
        }

    }

    /**
     * from and to are page indexes, and equal indexes commit nothing. A page already added is
     * shown again rather than re-added, so its state is kept.
     */
    public void changeFragment(int from, int to) {

        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        if (from != to) {
            if (!fragments[to].isAdded()) {
                transaction.hide(fragments[from]);
                transaction.add(R.id.first_container, fragments[to], String.valueOf(to));
                transaction.commit();
            } else {
                transaction.hide(fragments[from]).show(fragments[to]).commit();
            }
        }
    }

    /**
     * 设置下一步TextView的有效状态
     * 
     * @param enable
     */
    public void setNextEnable(boolean enable) {
        // Public so code holding this activity can block or allow Next; the text color is switched
        // together with the enabled flag.
        if (!enable) {
            tv_next.setEnabled(false);
            tv_next.setTextColor(getResources().getColor(
                    R.color.text_enable_false));
        } else {
            tv_next.setEnabled(true);
            tv_next.setTextColor(getResources().getColor(
                    R.color.press_text_color_selector));
        }

    }

}
