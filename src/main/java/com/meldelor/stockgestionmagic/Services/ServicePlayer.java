package com.meldelor.stockgestionmagic.Services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.Settings;

/**
 * Plays the default notification sound while the service runs.
 */
public class ServicePlayer extends Service {

@Override
public IBinder onBind(Intent intent) {
        return null;
        }

private MediaPlayer player;
@Override
public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Stops playback, then releases the player.
            player.stop();
            player.release();
        }
        }

@Override
public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start creates a new player; the previous one is released first, so only the
        // last one is kept for stopping in onDestroy.
        if (player != null) {
            player.release();
        }
        player=MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
        // create returns null when the default notification sound cannot be played
        if (player != null) {
            player.start();
        }
        return START_STICKY;
        }
        }
