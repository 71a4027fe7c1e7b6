/*
 * Bound service that plays audio from a path or URL through a main MediaPlayer, plus a second
 * player when a request gives two sources. onBind creates the binder and the main player. onUnbind
 * releases both players, and onRebind makes a fresh main player. Every play request goes through
 * playFetched, which stops and resets the main player, drops any second player, then sets up and
 * prepares each player in start. play and playFetched lock on the service instance; pause does
 * not.
 */
package com.solriren.b2b.service.sound;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.IBinder;

public class SoundService extends Service {
	
	public static final int PLAYING = 1;
	public static final int PAUSED = 0;
	
    private MediaPlayer player;
    private MediaPlayer recordPlayer;
    private SoundServiceBinder soundServiceBinder;
    
    @Override
    public IBinder onBind(Intent intent) {
    	
    	// The binder returns this service, so a client in the same process can call its methods
    	// directly.
    	soundServiceBinder = new SoundServiceBinder(this, this);
    	
    	player = new MediaPlayer();
    	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	
        return soundServiceBinder;
    }

    /**
     * A client binding again after onUnbind gets the same binder, so the players released there
     * are made anew.
     */
    @Override
    public void onRebind(Intent intent) {
    	player = new MediaPlayer();
    	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	recordPlayer = null;
    }
    

    @Override
    public boolean onUnbind(Intent intent) {
    	if (recordPlayer != null) {
	    	recordPlayer.stop();
	    	recordPlayer.reset();
	    	recordPlayer.release();
    	}
    	player.stop();
    	player.reset();
    	player.release();
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again.
        return true;
    }
    
    public synchronized void play(String url) {
    	playFetched(url, null);
    }
    /**
     * The first argument goes to the main player and the second to a new second player, so both
     * sources play at once.
     */
    public synchronized void play(String recordPath, String url) {
    	playFetched(recordPath, url);
    }
    
    public void pause() {
    	player.pause();
    }
    
    private void start(MediaPlayer player, String url) {
    	try {
			player.setDataSource(url);
	    	player.setOnPreparedListener(new OnPreparedListener() {
	            @Override
	            public void onPrepared(MediaPlayer mp) {
	                player.start();
	            }
	        });
	    	player.setOnCompletionListener(new OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            }
	        });
	        // prepare() blocks until the source is ready. An exception from it or from
	        // setDataSource is printed and swallowed, so that player is left unstarted.
	        player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private synchronized void  playFetched(String path, String additionalPath) {
    	
        // stop and reset put the player back in the idle state, which setDataSource needs before
        // it takes a new source.
        player.stop();
        player.reset();
        
        // The second player of an earlier two-source request is let go on every request.
        if (recordPlayer != null) {
            recordPlayer.release();
            recordPlayer = null;
        }

        if (additionalPath != null) {
            recordPlayer = getRecordPlayer();
        	start(player, path);
        	start(recordPlayer, additionalPath);
        } else {
        	start(player, path);
        }
    }

	private MediaPlayer getRecordPlayer() {
		MediaPlayer recordPlayer;
		recordPlayer = new MediaPlayer();
		recordPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		return recordPlayer;
	}
}
