/*
 * Stand-in for the Gamebase plug-in host's reply channel to the engine.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public interface GamebaseListener {
    void onSendMessage(String message, NativeMessage nativeMessage);
}
