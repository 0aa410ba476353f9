/*
 * Stand-in for the HSP SDK's push service: each push Intent's extras go to the game's push
 * listeners and to the subclass's onNotification.
 */
package com.ixrorio.hsp.push;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.hsp.HSPMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class TCPushIntentService extends IntentService {

    public TCPushIntentService() {
        super("TCPushIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle message = intent == null ? null : intent.getExtras();
        if (message == null) {
            return;
        }

        Map<String, Object> pushData = new HashMap<String, Object>();
        for (String key : message.keySet()) {
            pushData.put(key, message.get(key));
        }
        HSPMessage.notifyPushNotification(pushData);
        onNotification(message);
    }

    protected abstract void onNotification(Bundle message);
}
