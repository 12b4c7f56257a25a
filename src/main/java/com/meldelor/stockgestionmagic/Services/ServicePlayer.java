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
            // Stops playback but does not release the player.
            player.stop();
        }
        }

@Override
public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start creates a new player, and only the last one is kept for stopping in
        // onDestroy.
        player=MediaPlayer.create(this, Settings.System.DEFAULT_NOTIFICATION_URI);
        // create returns null when the default notification sound cannot be played
        if (player != null) {
            player.start();
        }
        return START_STICKY;
        }
        }
