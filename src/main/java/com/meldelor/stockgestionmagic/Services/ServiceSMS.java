package com.meldelor.stockgestionmagic.Services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Sends the text of the extra messageSMS to the number of the extra numberSMS, then stops.
 */
public class ServiceSMS extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Neither extra is checked, so both must be set by the caller that starts the service.
        String message = intent.getStringExtra("messageSMS");
        String numero = intent.getStringExtra("numberSMS");
        // Reports exceed one SMS, so the text is divided and sent in several parts.
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(message);
        // The two null intents mean no sent or delivery result comes back to the app.
        smsManager.sendMultipartTextMessage(numero, null, parts, null, null);
        // Passing startId stops the service only if no later start request has arrived since this
        // one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
