/*
 * Page of the first-run setup that picks the user's sex with two radio buttons. It checks one
 * button from the stored value and writes 1 for male or 2 for female whenever the selection
 * changes.
 */
package com.telvitor.ble_bracelet_04.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.util.SharedPreferenceUtil;

@SuppressLint("ValidFragment")
public class FirstSexFragment extends Fragment {
	private Context context;
	private RadioGroup radioGroup;
	private SharedPreferenceUtil sp;//预存

	public FirstSexFragment(Context context) {
		this.context = context;
	}

	/** The framework recreates a page with this constructor; the page then takes its context on attach. */
	public FirstSexFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		sp = new SharedPreferenceUtil(context);
		View view = inflater.inflate(R.layout.fragment_sex, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		radioGroup = (RadioGroup) view.findViewById(R.id.first_sex_radiogroup);
		//设置默认的单选按钮
		if (sp.getSex() == 1) {
			radioGroup.check(R.id.first_sex_radio_male);
		} else {
			radioGroup.check(R.id.first_sex_radio_female);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons are ignored, which leaves the stored value
				// unchanged.
				switch (checkedId) {
				case R.id.first_sex_radio_male:
					sp.setSex(1);
					break;
				case R.id.first_sex_radio_female:
					sp.setSex(2);
					break;

				default:
					break;
				}
			}
		});
	}

}
