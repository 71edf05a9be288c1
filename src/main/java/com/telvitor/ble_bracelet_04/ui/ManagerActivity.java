/*
 * Hosts a sport fragment and a sleep fragment in one container and switches between them from a
 * RadioGroup. The fragment array is fixed: index 0 is sport and 1 is sleep. currentSelected
 * records which one is visible. init adds index 0 at start. changeFragment hides the current
 * fragment and either adds the target or shows it, so each fragment is added once and afterwards
 * only toggled. The back key opens a confirmation dialog; confirming finishes the screen and ends
 * the process. The lifecycle overrides only log.
 */
package com.telvitor.ble_bracelet_04.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.fragment.SleepManagerFragment;
import com.telvitor.ble_bracelet_04.fragment.SportManagerFragment;

@SuppressLint("SetJavaScriptEnabled")
public class ManagerActivity extends Activity {
	private final String TAG = "ManagerActivity";
	
	private TextView tv_title;
	private FrameLayout flay_container;
	private RadioGroup radioGroup;
	
	
	/**
	 * One instance of each fragment per activity; the order must match the indices the radio
	 * listener passes (0 sport, 1 sleep).
	 */
	private Fragment[] fragments= new Fragment[]{		
			new SportManagerFragment(),
			new SleepManagerFragment()};
	/**
	 * Index of the visible fragment. It starts at 0 because init shows sport first, and it is
	 * updated only after changeFragment has used the old value as from.
	 */
	private int currentSelected = 0;
	
	private final String TAG_SPORT = "TAG_SPORT";
	private final String TAG_SLEEP = "TAG_SLEEP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate()");
		
		setContentView(R.layout.activity_manager);
		
		initView();
		init();

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// state is intentionally not saved
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop()");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
	}
	
	private void init(){
		// The isAdded check keeps the sport fragment from being added a second time if it is
		// already attached.
		if(!fragments[0].isAdded()){
			FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
			mTransaction.add(R.id.manager_container, fragments[0]);
			mTransaction.commit();
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.manager_tv_title);
		
		radioGroup = (RadioGroup) findViewById(R.id.manager_radio_group);
		flay_container = (FrameLayout) findViewById(R.id.manager_container);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.manager_radio_sport:
					// from must be read before currentSelected changes. For example, with sport
					// visible (0), tapping sleep calls changeFragment(0, 1) and then sets
					// currentSelected to 1.
					changeFragment(currentSelected, 0);
					currentSelected = 0;
					
					break;
				case R.id.manager_radio_sleep:
					changeFragment(currentSelected, 1);
					currentSelected = 1;	
					
					break;
				default:
					break;
				}				
			}
		});
	}

	/**
	 * When from equals to, the transaction is begun but nothing is committed, so the view is
	 * unchanged.
	 */
	public void changeFragment(int from, int to) {		
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if(from != to){
			// On the first visit to a tab the fragment is added; later visits only show it again,
			// so its instance is reused rather than recreated.
			if(!fragments[to].isAdded()){
				transaction.hide(fragments[from]);
				transaction.add(R.id.manager_container, fragments[to]);
				transaction.commit();
			}else{
				transaction.hide(fragments[from]).show(fragments[to]).commit();
			}
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			exitDialog();
			// Returning true consumes the back press, so the activity does not close until the
			// dialog is confirmed; other keys go to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	 private void exitDialog(){                                                                                                                           
		  AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);       
		  builder.setTitle(getString(R.string.tab_exit_dialog_text_title));                                                                             
		  builder.setMessage(getString(R.string.tab_exit_dialog_text_message));                                                                                
		  // The cancel listener is empty because an AlertDialog closes itself when one of its
		  // buttons is pressed.
		  builder.setNegativeButton(getString(R.string.tab_exit_dialog_text_cancel), new DialogInterface.OnClickListener() {                          
		   @Override 
		   public void onClick(DialogInterface dialog, int which) {
		   }
		  });
		                                                                                                                                                
		  builder.setPositiveButton(getString(R.string.tab_exit_dialog_text_exit), new DialogInterface.OnClickListener() {
		   @Override
		   public void onClick(DialogInterface dialog, int which) {
		    // Confirming exits by finishing this screen and then ending the whole app process, not
		    // just closing the activity.
		    ManagerActivity.this.finish();
		    Process.killProcess(Process.myPid());
		    System.exit(0);
		   }
		  });                                                                                              
		  builder.show();                                                                                  
		}  

}
