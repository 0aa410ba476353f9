/*
 * Stand-in for the Gamebase plug-in host's engine message, read from the engine's JSON by Gson.
 */
package com.pridalio.android.gamebase.plugin.communicator.message;

public class EngineMessage {
    public String scheme;
    public int handle;
    public String jsonData;
}
