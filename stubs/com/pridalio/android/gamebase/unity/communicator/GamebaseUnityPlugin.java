/*
 * Stand-in for the Gamebase Unity plug-in's Android entry: Unity records its activity as the engine
 * activity, and sends engine messages, whose replies go back to Unity as JSON through
 * UnitySendMessage.
 */
package com.pridalio.android.gamebase.unity.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

public final class GamebaseUnityPlugin {

    public static final String UNITY_OBJECT = "GamebaseUnityPlugin";
    public static final String UNITY_METHOD = "OnAsyncEvent";

    private static final Gson gson = new Gson();

    private GamebaseUnityPlugin() {
    }

    public static void setEngineInformation() {
        GamebaseEngine.setCurrentActivity(UnityPlayer.currentActivity);
    }

    /**
     * Called by Unity with an engine message such as {"scheme":"gamebase://reset","handle":1}.
     */
    public static void asyncRequest(String jsonString) {
        EngineMessage engineMessage = gson.fromJson(jsonString, EngineMessage.class);
        DelegateManager.callAsyncDelegate(engineMessage.scheme, jsonString, new GamebaseListener() {
            @Override
            public void onSendMessage(String message, NativeMessage nativeMessage) {
                UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, gson.toJson(nativeMessage));
            }
        });
    }
}
