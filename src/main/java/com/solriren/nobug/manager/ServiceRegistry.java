/*
 * Holds application-wide bindings to SoundService and LearningManagerService in one eager
 * singleton. register binds both services through the application context, so the bindings outlive
 * the activity passed in. The two ServiceConnections fill in the service fields once binding
 * completes, and unregister pauses audio, unbinds and clears everything. The context field doubles
 * as the bound flag, so register and unregister must alternate and repeated calls are ignored.
 */
package com.solriren.nobug.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solriren.b2b.service.sound.SoundService;
import com.solriren.b2b.service.sound.SoundServiceBinder;
import com.solriren.b2b.service.video.LearningBinder;
import com.solriren.b2b.service.video.LearningManagerService;

/**
 * Keeps the sound and learning services bound for the app while the home screen lives
 * (register / unregister), so every lesson screen finds them running; stop() silences the audio
 * that is playing.
 */
public class ServiceRegistry {

    private static final ServiceRegistry instance = new ServiceRegistry();

    /**
     * Non-null exactly between register and unregister; it is the application context, never the
     * activity.
     */
    private Context context;
    private SoundService soundService;
    private LearningManagerService learningService;

    private final ServiceConnection soundConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bindService is asynchronous, so this field and learningService stay null for a while
            // after register returns.
            soundService = ((SoundServiceBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            soundService = null;
        }
    };

    private final ServiceConnection learningConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            learningService = ((LearningBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            learningService = null;
        }
    };

    private ServiceRegistry() {
    }

    public static ServiceRegistry getInstance() {
        return instance;
    }

    /**
     * Binds both services through the application context; a second call while bound does nothing.
     */
    public void register(Activity activity) {
        // The guard keeps a second register from binding twice, which would need two unbinds.
        if (context != null) return;
        // Binding through the application context means the services stay bound when the
        // registering activity is destroyed.
        context = activity.getApplicationContext();
        context.bindService(new Intent(context, SoundService.class), soundConnection, Context.BIND_AUTO_CREATE);
        context.bindService(new Intent(context, LearningManagerService.class), learningConnection, Context.BIND_AUTO_CREATE);
    }

    public void unregister() {
        if (context == null) return;
        // Pausing first, while soundService is still reachable, keeps audio from playing on after
        // the unbind.
        stop();
        context.unbindService(soundConnection);
        context.unbindService(learningConnection);
        // onServiceDisconnected is not called for an ordinary unbind, so the fields are cleared
        // here by hand.
        soundService = null;
        learningService = null;
        context = null;
    }

    /**
     * The bound learning service; null while the home screen has not bound it.
     */
    public LearningManagerService getLearningService() {
        return learningService;
    }

    /**
     * Pauses the audio of the sound service, if any is playing.
     */
    public void stop() {
        if (soundService != null) {
            try {
                soundService.pause();
            } catch (IllegalStateException e) {
                // Nothing was prepared yet.
            }
        }
    }
}
