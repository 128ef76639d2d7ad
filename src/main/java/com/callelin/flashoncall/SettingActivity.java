/*
 * Settings screen that stores flash-on-call and flash-on-message choices in the "flash_light"
 * preferences and previews each seek bar choice by blinking the flash. onCreate binds the views;
 * each onResume first restores widget states from preferences in checkViews, then attaches
 * listeners. The call switch enables the incoming and outgoing checkboxes, and each checkbox
 * enables its amount and blink bars. Touching a bar cancels any running preview; releasing it
 * saves its progress, pairs it with the stored partner value, and starts an UpdateTask that opens
 * its own camera and blinks flashAmount times.
 */
package com.callelin.flashoncall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

@SuppressLint("NewApi")
public class SettingActivity extends Activity implements OnCheckedChangeListener,
	DialogInterface.OnClickListener, View.OnClickListener {

	Button setting,launch;
	SeekBar sb_incoming_amount,sb_incoming_blink,sb_outgoing_amount,sb_outgoing_blink,
		sb_msg_blink;
	TextView tv3_fAmount,tv6_fAmount,tv10_fAmount;
	Context context;
	Switch swct_call,swct_msg;
	CheckBox cb_incoming, cb_outgoing;
	SharedPreferences spSetting;
	SharedPreferences.Editor editor;
	/**
	 * Written on the UI thread by onStopTrackingTouch and read by UpdateTask on its background
	 * thread.
	 */
	int delayTime,flashAmount;
	UpdateTask ut;
	/**
	 * Cleared when a bar is touched so a running preview loop stops, set again just before a new
	 * preview starts.
	 */
	boolean threadFlag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		context=this;
		initVars();
	}
	public void launch_new_setting(View v){
		startActivity(new Intent(this,My_setting.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkViews();
		addListenerTo();
		addListenerToCbox();
	}
	/**
	 * Each switch or checkbox also enables or disables the widgets that depend on it, so the
	 * screen matches the stored state.
	 */
	private void checkViews(){
		if (spSetting.getBoolean("switch_call", false)){
			swct_call.setChecked(true);
			cb_incoming.setEnabled(true);
			cb_outgoing.setEnabled(true);

		}else{
			swct_call.setChecked(false);
			cb_incoming.setEnabled(false);
			cb_outgoing.setEnabled(false);
		}

		if (spSetting.getBoolean("switch_msg", false)){
			swct_msg.setChecked(true);
			sb_msg_blink.setEnabled(true);
		}else{
			swct_msg.setChecked(false);
			sb_msg_blink.setEnabled(false);
		}
		if (spSetting.getBoolean("incoming_call", false)){
			cb_incoming.setChecked(true);
			sb_incoming_amount.setEnabled(true);
			sb_incoming_blink.setEnabled(true);
		}else{
			cb_incoming.setChecked(false);
			sb_incoming_amount.setEnabled(false);
			sb_incoming_blink.setEnabled(false);
		}
		if (spSetting.getBoolean("outgoing_call", false)){
			cb_outgoing.setChecked(true);
			sb_outgoing_amount.setEnabled(true);
			sb_outgoing_blink.setEnabled(true);
		}else{
			cb_outgoing.setChecked(false);
			sb_outgoing_amount.setEnabled(false);
			sb_outgoing_blink.setEnabled(false);
		}
		// A stored 0 is shown as 1 because amount 0 is raised to 1 before blinking; with nothing
		// saved the label reads "Flashes Amount ( 30 )".
		tv3_fAmount.setText(spSetting.getInt("incoming_amount_progress",30)==0?
				"Flashes Amount ( 1 )":"Flashes Amount ( "+
						spSetting.getInt("incoming_amount_progress",30)+" )");
		tv6_fAmount.setText(spSetting.getInt("outgoing_amount_progress",30)==0?
				"Flashes Amount ( 1 )":"Flashes Amount ( "+
						spSetting.getInt("outgoing_amount_progress",30)+" )");
		tv10_fAmount.setText(spSetting.getInt("msg_amount_progress",5)==0?
				"Blink per msg ( 1 )":"Blink per msg ( "+
						spSetting.getInt("msg_amount_progress",5)+" )");
		sb_incoming_amount.setProgress(spSetting.getInt("incoming_amount_progress", 30));
		sb_incoming_blink.setProgress(spSetting.getInt("incoming_blink_progress", 30));
		sb_outgoing_amount.setProgress(spSetting.getInt("outgoing_amount_progress", 30));
		sb_outgoing_blink.setProgress(spSetting.getInt("outgoing_blink_progress", 30));
		sb_msg_blink.setProgress(spSetting.getInt("msg_amount_progress",5));
	}
	private void initVars(){
		spSetting=getSharedPreferences("flash_light", MODE_PRIVATE);
		editor=spSetting.edit();
		setting=findViewById(R.id.button1);
		launch=findViewById(R.id.button2);
		setting.setOnClickListener(this);
		launch.setOnClickListener(this);
		tv3_fAmount=findViewById(R.id.textView3);
		tv6_fAmount=findViewById(R.id.textView6);
		tv10_fAmount=findViewById(R.id.textView10);
		swct_call=findViewById(R.id.swct_call);
		swct_msg=findViewById(R.id.swct_msg);
		cb_incoming=findViewById(R.id.cb_incoming);
		cb_outgoing=findViewById(R.id.cb_outgoing);
		sb_incoming_amount=findViewById(R.id.sb_incoming_amount);
		sb_incoming_blink=findViewById(R.id.sb_incoming_blink);
		sb_outgoing_amount=findViewById(R.id.sb_outgoing_amount);
		sb_outgoing_blink=findViewById(R.id.sb_outgoing_blink);
		sb_msg_blink=findViewById(R.id.sb_msg_blink);
	}
	/**
	 * Each checkbox stores its own key at once and enables or disables its two bars to match.
	 */
	private void addListenerToCbox(){
		cb_incoming.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					editor.putBoolean("incoming_call", true);
					editor.commit();
					sb_incoming_amount.setEnabled(true);
					sb_incoming_blink.setEnabled(true);
				}else{
					editor.putBoolean("incoming_call", false);
					editor.commit();
					sb_incoming_amount.setEnabled(false);
					sb_incoming_blink.setEnabled(false);
				}

			}
		});
		cb_outgoing.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					editor.putBoolean("outgoing_call", true);
					editor.commit();
					sb_outgoing_amount.setEnabled(true);
					sb_outgoing_blink.setEnabled(true);
				}else{
					editor.putBoolean("outgoing_call", false);
					editor.commit();
					sb_outgoing_amount.setEnabled(false);
					sb_outgoing_blink.setEnabled(false);
				}

			}
		});
	}
	/**
	 * A fresh SbarListener per bar replaces the previous one on every resume, and each remembers
	 * which bar it serves.
	 */
	private void addListenerTo(){

		sb_incoming_amount.setOnSeekBarChangeListener(
				new SbarListener(this,sb_incoming_amount));
		sb_incoming_blink.setOnSeekBarChangeListener(
				new SbarListener(this,sb_incoming_blink));

		sb_outgoing_amount.setOnSeekBarChangeListener(
				new SbarListener(this,sb_outgoing_amount));
		sb_outgoing_blink.setOnSeekBarChangeListener(
				new SbarListener(this,sb_outgoing_blink));

		sb_msg_blink.setOnSeekBarChangeListener(
				new SbarListener(this,sb_msg_blink));
		
		swct_call.setOnCheckedChangeListener(this);
		swct_msg.setOnCheckedChangeListener(this);
	}
	/**
	 * Tells the bars apart by comparing its stored sbView reference to the activity's bar fields.
	 */
	class SbarListener implements SeekBar.OnSeekBarChangeListener{
		Context context;
		SeekBar sbView;

		public SbarListener(Context context, SeekBar sbView) {
			this.context=context;
			this.sbView=sbView;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only the two amount bars and the message bar have labels; the blink bars change no
			// text.
			if(sb_incoming_amount==sbView)
				tv3_fAmount.setText(progress==0?"Flashes Amount ( 1 )":"Flashes Amount ( "
						+ progress+" )");
			if(sb_outgoing_amount==sbView)
				tv6_fAmount.setText(progress==0?"Flashes Amount ( 1 )":"Flashes Amount ( "
						+ progress+" )");
			if(sb_msg_blink==sbView)
				tv10_fAmount.setText(progress==0?"Blink per msg ( 1 )":"Blink per msg ( "
						+ progress+" )");
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// cancel(true) interrupts the preview thread; its sleep exception is caught, and the
			// loop then stops on isCancelled or the cleared threadFlag.
			if(ut!=null){
				threadFlag=false;
				ut.cancel(true);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			threadFlag=true;
			// Each branch saves the released bar, then reads its partner from preferences, so the
			// preview uses both current values, such as amount 5 with stored blink 30.
			if(sb_incoming_amount==sbView){
				editor.putInt("incoming_amount_progress", sbView.getProgress());
				editor.commit();
				flashAmount=sbView.getProgress();
				delayTime=spSetting.getInt("incoming_blink_progress", 30);
			}else if(sb_incoming_blink==sbView){
				editor.putInt("incoming_blink_progress", sbView.getProgress());
				editor.commit();
				delayTime=sbView.getProgress();
				flashAmount=spSetting.getInt("incoming_amount_progress", 30);
			}else if(sb_outgoing_amount==sbView){
				editor.putInt("outgoing_amount_progress", sbView.getProgress());
				editor.commit();
				flashAmount=sbView.getProgress();
				delayTime=spSetting.getInt("outgoing_blink_progress", 30);
			}else if(sb_outgoing_blink==sbView){
				editor.putInt("outgoing_blink_progress", sbView.getProgress());
				editor.commit();
				delayTime=sbView.getProgress();
				flashAmount=spSetting.getInt("outgoing_amount_progress", 30);
			}else if(sb_msg_blink==sbView){
				editor.putInt("msg_amount_progress", sbView.getProgress());
				editor.commit();
				// The message preview takes its gap from the stored incoming blink value and its
				// count from this bar.
				delayTime=spSetting.getInt("incoming_blink_progress", 30);
				flashAmount=sbView.getProgress();
			}
			// Matches the labels, which show 0 as 1.
			if(flashAmount==0)
				flashAmount=1;
			// preview the chosen setting with the flash
			ut=new UpdateTask();
			ut.execute();
		}

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
	/**
	 * Turning calls on also checks both checkboxes, and their own listeners then store
	 * "incoming_call" and "outgoing_call" as true; turning off unchecks them first, so both are
	 * stored as false and their bars disabled, before they are disabled.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		case R.id.swct_call:
			if(isChecked){
				editor.putBoolean("switch_call", true);
				cb_incoming.setEnabled(true);
				cb_outgoing.setEnabled(true);
				cb_incoming.setChecked(true);
				cb_outgoing.setChecked(true);
			}else{
				editor.putBoolean("switch_call", false);
				cb_incoming.setChecked(false);
				cb_outgoing.setChecked(false);
				cb_incoming.setEnabled(false);
				cb_outgoing.setEnabled(false);
			}
			editor.commit();
			break;
		case R.id.swct_msg:
			if(isChecked){
				editor.putBoolean("switch_msg", true);
				sb_msg_blink.setEnabled(true);
				
			}else{
				editor.putBoolean("switch_msg", false);
				sb_msg_blink.setEnabled(false);
			}
			editor.commit();
		}

	}
	public void next(View v){
		startActivity(new Intent(this,ModeActivity.class));
	}
	/**
	 * Opens its own camera for the preview and releases it at the end, apart from any camera the
	 * services hold.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Void>{
		Camera camera;
		Parameters p;
		@Override
		protected Void doInBackground(Void... params) {
			camera = Camera.open();
			p = camera.getParameters();
			camera.startPreview();
			// For example, flashAmount 3 and delayTime 30 give three on-off blinks, each followed
			// by 302 ms, about 0.9 s in all.
			for(int i=0;i<flashAmount;i++){
				startF();
				stopF();
				try {
					Thread.sleep(2+delayTime*10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked after each blink, so a cancel or a new touch stops the preview within
				// one sleep.
				if(isCancelled()||!threadFlag)
					break;
			}
			if (camera != null) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			return null;
		}
		private void startF(){
			if (camera != null) {
				p = camera.getParameters();
				p.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
			}
		}
		private void stopF(){
			if (camera != null) {
				p = camera.getParameters();
				// Only a torch that is on gets turned off, which skips a needless parameter write.
				if(p.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)){
					p.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// Back always returns to the home screen and closes this screen.
		startActivity(new Intent(getApplicationContext(), FirstActivity.class));
		this.finish();
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// button1 opens the mode screen and button2 the first screen; other ids do nothing.
		switch(v.getId()){
		case R.id.button1:
			startActivity(new Intent(this,ModeActivity.class));
			break;
		case R.id.button2:
			startActivity(new Intent(this,FirstActivity.class));
			break;
		}
	}

}
