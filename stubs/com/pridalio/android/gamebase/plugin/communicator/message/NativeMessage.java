/*
 * Stand-in for the Gamebase plug-in host's reply to the engine, written to JSON by Gson.
 */
package com.pridalio.android.gamebase.plugin.communicator.message;

public class NativeMessage {
    public final String scheme;
    public final int handle;
    public final String jsonData;
    public final String gamebaseError;
    public final String extraData;

    public NativeMessage(String scheme, int handle, String jsonData, String gamebaseError, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        this.jsonData = jsonData;
        this.gamebaseError = gamebaseError;
        this.extraData = extraData;
    }
}
