/*
 * Base activity that binds to the sound service when it is created and keeps the service for
 * subclasses. It also maps the volume keys to the music stream. Once connected it starts the
 * service as well, so onDestroy both stops it and unbinds.
 */
package com.solriren.nobug.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;

import com.solriren.b2b.service.sound.SoundService;
import com.solriren.b2b.service.sound.SoundServiceBinder;

public class SoundActivity extends PendingActivity {
	

	/**
	 * Null until onServiceConnected runs, so subclasses must not use it before the connection
	 * completes.
	 */
	protected SoundService mService;
	protected ServiceConnection mConnection;
	protected SoundServiceBinder soundServiceBinder;

	protected int volume = 3;
	protected AudioManager audioManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeMedia();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Intent soundIntent = new Intent(getContext(), SoundService.class);
		stopService(soundIntent);
		// call unbind in activity unless you want a background service
		if (mConnection != null) {
			unbindService(mConnection);
		}
	}


	private void initializeMedia() {

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Read once here. The key handler steps from this cached value, not from a fresh reading.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		defineServiceConnection();
		Intent playIntent = new Intent(this, SoundService.class);
		bindService(playIntent, mConnection, Context.BIND_AUTO_CREATE);
	}

	protected void defineServiceConnection() {
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				// Starting the service as well as binding it keeps it alive after an unbind, until
				// stopService is called.
				startService(new Intent(getContext(), SoundService.class));
				// 바인더 객체는 서비스가 호스팅 된 서비스 정보를 가지고 있다.
				soundServiceBinder = (SoundServiceBinder) service;
				// 로컬서비스와의 통신을 위해서 바인더 서비스 객체를 얻어낸다.
				mService = soundServiceBinder.getService();
			}
		};
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventProcessed = false;

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Example: with volume 3 and a maximum of 15, one press sets the stream to 4. At the
			// maximum the press is still consumed.
			if(volume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++volume, AudioManager.FLAG_SHOW_UI);
			}
			eventProcessed = true;
         } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
 			if(volume > 0) {
            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --volume, AudioManager.FLAG_SHOW_UI);
			}
			eventProcessed = true;
         } else {
             eventProcessed = super.onKeyDown(keyCode, event);
         }
        return eventProcessed;
    }
			

}
