/*
 * Stand-in for the Gamebase SDK's container of localized strings; this project only passes it on.
 */
package com.pridalio.android.gamebase.language;

public class LocalizedStringContainer {
}
