/*
 * Runs a voice-recognition screen for a remote device whose IP arrives in the "Device_choice_ip"
 * intent extra. onCreate passes that IP to RemoteVAF.init; the start button cancels any running
 * session, waits a second and starts a new one with this activity as listener. RemoteVAF then
 * reports back through the listener methods: recording progress as toasts and the mic image, and
 * results as a list whose tapped position goes back to RemoteVAF.doCandidate. The error, done and
 * end callbacks hide the progress bar.
 */
package com.iflytek.vaf.remote;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.vaf.mobie.RemoteVAF;

public class RemoteVAFSampleActivity extends Activity implements
		RemoteVAF.IVAFRecListener {
	/**
	 * Read once in onCreate and handed to RemoteVAF.init, which runs before the start button can
	 * call RemoteVAF.start.
	 */
	private String tv_ip;

	@Override
	protected void onStop() {
		super.onStop();
		// Emptying the list and cancelling together means a session left running when the screen
		// is hidden leaves no old candidates to tap when it returns.
		rec_choice_list.setAdapter(null);
		RemoteVAF.cancel();

	}

	ImageView mic_pic;
	boolean isbutton_press_flag = true;
	boolean isrecord_end = true;
	ListView rec_choice_list;
	TextView start_tips;
	ProgressBar progressbar;
	boolean isRecognize = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_ip = this.getIntent().getStringExtra("Device_choice_ip");
		Log.e("sample_dev", "RemoteVAFSampleActivity::onCreate: ip=" + tv_ip);
		RemoteVAF.init(this, tv_ip);
		setContentView(R.layout.speech_yudian_main);
		mic_pic = findViewById(R.id.mic_nor);
		final Button start = findViewById(R.id.start_button);
		rec_choice_list = findViewById(R.id.yudian_listView1);
		start_tips = findViewById(R.id.yudian_start_tips);
		progressbar = findViewById(R.id.yudian_progressBar1);

		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start_tips.setText("");
				progressbar.setVisibility(View.GONE);
				start.setBackgroundResource(R.drawable.yudian_btn_sty);
				isRecognize = false;
				mic_pic.setImageResource(R.drawable.mac_sel);
				// With the adapter removed, no tap can send a position from the previous result to
				// doCandidate while the new session starts.
				rec_choice_list.setAdapter(null);
				RemoteVAF.cancel();
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				RemoteVAF.start(RemoteVAFSampleActivity.this, true, true);
			}
		});

	}

	@Override
	public void onRec() {
		Toast.makeText(getApplicationContext(), R.string.start_record,
				Toast.LENGTH_SHORT).show();
	}

	// One toast for the whole recording: showing it again extends it instead of queueing another.
	Toast volume_toast;

	@Override
	public void onVolume(int volume) {
		if (volume_toast == null)
			volume_toast = Toast.makeText(getApplicationContext(), "正在录音", Toast.LENGTH_LONG);
		volume_toast.show();
	}

	@Override
	public void onRecognizing() {
		Toast.makeText(getApplicationContext(), R.string.end_record,
				Toast.LENGTH_SHORT).show();
		mic_pic.setImageResource(R.drawable.mac_nor);

	}

	@Override
	public void onResult(RemoteVAF.IVAFRecResult result) {
		progressbar.setVisibility(View.GONE);

		// List positions equal candidate indices, so a tap's position goes straight to
		// doCandidate. For example, three candidates fill positions 0 to 2 and show the selection
		// hint, while a single candidate shows no hint.
		String[] texts = new String[result.getCandidateCount()];
		for (int i = 0; i < result.getCandidateCount(); i++) {
			texts[i] = result.getCandidate(i).getDisplayText();
			// The selection hint is toasted once, at the second candidate.
			if (i == 1) {
				Toast.makeText(getApplicationContext(), R.string.sel_list,
						Toast.LENGTH_LONG).show();
			}
		}

		rec_choice_list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1, texts));
		rec_choice_list.invalidate();

		// Set again on every result, so the position always refers to the adapter just installed.
		rec_choice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RemoteVAF.doCandidate(position);
			}
		});

	}

	@Override
	public void onError(int errcode, String rawtext) {
		// Codes 1 to 5 each toast their own message string. Any other code shows nothing but still
		// reaches the line that hides the progress bar.
		switch (errcode) {
		case 1:
			Toast.makeText(getApplicationContext(), R.string.VAF_REC_ERROR_NET,
					Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),
					R.string.VAF_REC_ERROR_SERVER, Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(getApplicationContext(),
					R.string.VAF_REC_NO_SPEAK, Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(),
					R.string.VAF_REC_NO_UNDERSTAND, Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					R.string.VAF_REC_NOT_CONNECT_TV, Toast.LENGTH_LONG).show();
			break;
		}
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void onDone() {
		progressbar.setVisibility(View.GONE);

	}

	@Override
	public void onEnd() {
		// Clears the candidates when the session ends, so nothing from it stays tappable.
		rec_choice_list.setAdapter(null);
		progressbar.setVisibility(View.GONE);
	}

}
