/*
 * Runs one practice step for an expression: it plays the sample audio, records the learner's voice
 * to a file, and plays that recording back either alone or together with the sample path.
 * setLayout reads the shared step counter from StaticData. When every step is done it hands off to
 * StudyFinishActivity; otherwise it shows progress and wires the buttons, and next advances the
 * counter and opens StudyExp1Activity. The recorder field is shared by the record button, the stop
 * button and onDestroy. isRecord keeps both playback buttons idle until a stop succeeds.
 */
package com.solriren.b2b;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solriren.b2b.Info.ExpresstionInfo;
import com.solriren.b2b.manager.AutoLayout;
import com.solriren.b2b.manager.MLog;
import com.solriren.b2b.manager.StaticData;
import com.solriren.nobug.activity.SoundActivity;

public class StudyExp2Activity extends SoundActivity {
	private StaticData mData = StaticData.GetInstance();
	private LinearLayout[] btns = new LinearLayout[4];
	private ExpresstionInfo info;
	private ImageView progressImg;
	private TextView progressTextView;

	/**
	 * Set to true only by the stop button's handler, and never reset on this screen; buttons 2 and
	 * 3 check it before playing anything.
	 */
	private boolean isRecord = false;
	private MediaRecorder recorder;
	static String RECORDED_FILE = "/sdcard/recorded.mp4";
	private LinearLayout stopBtn;
	
	@Override
	public int getLayoutContentView() {
		return R.layout.activity_study_exp2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the static default before setLayout wires the buttons, so the recorder and both
		// playback cases use the same app-private path. Because the field is static, the path is
		// shared by every instance.
		RECORDED_FILE = getFilesDir() + "/recorded.mp4";
		
		setLayout();		
	}
	
	@Override
	public void onBackPressed() {
		// The back key and the back button both go through the confirmation dialog instead of
		// closing at once.
		exitDialog();
	}

	@Override
	protected void onDestroy() {
		// Leaving by next, back or the dialog while recording ends the recording and frees the
		// microphone.
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
	
	private void setLayout() {
		// Each expression covers two steps, so with 3 expressions steps 0 to 5 run here and step 6
		// opens the finish screen with position 1. The return keeps the list lookup below from
		// going out of range.
		if(mData.studyStep >= mData.studyExpresstionsInfoList.size() * 2) {
			Intent intent = new Intent(StudyExp2Activity.this, StudyFinishActivity.class);
			intent.putExtra("studyPosition", 1);
			startActivity(intent);
			finish();
			return;
		}
		//진행상태 셋트
		progressImg = (ImageView)this.findViewById(R.id.progress_img);
		progressTextView = (TextView)this.findViewById(R.id.progress_text);
		if(mData.studyExpresstionsInfoList.size() > 0) {
			// Progress counts two extra steps in the total and is shown offset by two, e.g. 3
			// expressions at step 0 gives "2/8"; the finish screen's formula for position 1 yields
			// the same 8.
			String listSize = Integer.toString(mData.studyExpresstionsInfoList.size() * 2 + 2);
			MLog.d(listSize);
			progressTextView.setText((mData.studyStep + 2) + "/" + listSize);
			MLog.d(progressTextView.getText().toString());

			int size;
			// Scales the bar to 480 units, e.g. 480*2/8 = 120 at step 0 of 8. The floor of 54
			// keeps the bar at least as wide as its 54-unit height.
			size = 480 * (mData.studyStep+2) / (mData.studyExpresstionsInfoList.size() * 2 + 2);
			if(size < 54) {
				size = 54;
			}
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(AutoLayout.calWidth(size),AutoLayout.calWidth(54));
			rlp.leftMargin = AutoLayout.calSize(8);
			rlp.topMargin = AutoLayout.calSize(9);
			progressImg.setLayoutParams(rlp);
		}
                
		// Integer division maps steps 2k and 2k+1 to the same expression k.
		int currentPos = mData.studyStep / 2;
		info = mData.studyExpresstionsInfoList.get(currentPos);
		

		TextView titleText = (TextView) this.findViewById(R.id.title_text);
		titleText.setText(info.getListExample());

		
		Button backBtn = (Button) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				exitDialog();
			}
		});
		
		Button nextBtn = (Button) this.findViewById(R.id.start_btn);
		nextBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The shared counter is advanced before the next screen opens. finish() removes
				// this screen from the back stack.
				mData.studyStep++;
				Intent intent = new Intent(StudyExp2Activity.this, StudyExp1Activity.class);
				startActivity(intent);
				finish();
			}
		});


		final int[] btnids = {R.id.btn_0 ,R.id.btn_1,R.id.btn_2,R.id.btn_3};
		for (int i = 0; i < btnids.length; i++) {
				final int pos = i;
			
				btns[i] = (LinearLayout) findViewById(btnids[i]);
				btns[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
								setClickBtns(pos);
						}
		 });
		}
		
		// The two playback buttons start in their pressed look and get their normal background
		// back only when the stop button completes.
		btns[2].setBackgroundResource(R.drawable.study_expression_buttonpressed);
		btns[3].setBackgroundResource(R.drawable.study_expression_buttonpressed);
		
		stopBtn = (LinearLayout) findViewById(R.id.stop_btn_layout);
		stopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (recorder != null) {
						try {
							recorder.stop();
						} finally {
							recorder.release();
							recorder = null;
						}
					}
					// If stop() throws (nothing was captured), the recorder is still released, but
					// this line and the ones below are skipped, so playback stays locked.
					isRecord = true;
					btns[2].setBackgroundResource(R.drawable.btn_expresstion);
					btns[3].setBackgroundResource(R.drawable.btn_expresstion);
					stopBtn.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	/**
	 * pos 0 plays the sample, 1 toggles recording, 2 plays the recording, and 3 passes both the
	 * recording and the sample to the player.
	 */
	private void setClickBtns(int pos) {
		String url = null;
		switch (pos) {
		case 0:
			// A null path becomes "", so a single check covers both missing cases and shows the
			// coming-soon toast.
			url = info.getListAudioFilePath() == null ? "" : info.getListAudioFilePath();
			if(!"".equals(url)) {
				mService.play(url);
			} else {
				Toast.makeText(getContext(), getString(R.string.comming_soon_sound_file), Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			// The first tap creates and starts a recorder. A second tap stops it but leaves
			// isRecord unchanged, so only the stop button unlocks playback.
			if (recorder == null) {
				try {
					if (recorder != null) {
						recorder.stop();
						recorder.release();
						recorder = null;
					}
					recorder = new MediaRecorder();
					// MediaRecorder requires this order: source, then format, encoder and output
					// file, then prepare before start.
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					recorder.setOutputFile(RECORDED_FILE);
					Toast.makeText(getApplicationContext(), getText(R.string.study_exp2_toast).toString(), Toast.LENGTH_LONG).show();
					recorder.prepare();
					recorder.start();
					stopBtn.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
					// A recorder that failed to prepare or start is freed, so the next tap starts anew.
					if (recorder != null) {
						recorder.release();
						recorder = null;
					}
				}
			} else {
				try {
					// A failed stop is only logged; finally always releases the recorder and
					// clears it, so the next tap records again.
					recorder.stop();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					recorder.release();
					recorder = null;
				}
			}
			break;
		case 2: //Play Recorded file
			// Until a recording has been stopped through the stop button, both playback cases do
			// nothing and show no message.
			if(isRecord == true) {
				mService.play(RECORDED_FILE);
			}
			break;
		case 3:
			if(isRecord == true) {
				url = info.getListAudioFilePath() == null ? "" : info.getListAudioFilePath();
				if(!"".equals(url)) {
					mService.play(RECORDED_FILE, url);
				} else {
					Toast.makeText(getContext(), getString(R.string.comming_soon_sound_file), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
	
	private void exitDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_video);
		// Touching outside the dialog does not close it; only OK or cancel does.
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout rootView = (LinearLayout)dialog.findViewById(R.id.root_view);
		AutoLayout.setView(rootView);
		
		//okbtn
		Button okBtn = (Button)dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK leaves without changing studyStep, so the counter keeps its current value.
				// Cancel only dismisses the dialog.
				dialog.dismiss();
				finish();
			}
		});
		
		//cancel btn
		Button cancelBtn = (Button)dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
