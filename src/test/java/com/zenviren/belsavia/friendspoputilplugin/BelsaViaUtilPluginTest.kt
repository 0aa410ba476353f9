/*
 * Checks that copying the user number puts a non-empty id on the clipboard, and that an empty or a
 * null id leaves the clipboard as it was.
 */
package com.zenviren.belsavia.friendspoputilplugin

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.unity3d.player.UnityPlayerActivity
import com.zenviren.belsavia.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Job 1: Unity copies the Kakao user number.
 */
@RunWith(RobolectricTestRunner::class)
class BelsaViaUtilPluginTest {

    @Test
    fun copiesTheIdAndLeavesTheClipboardForNoId() {
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        fun clip() = clipboard.primaryClip!!.getItemAt(0).text.toString()

        BelsaViaUtilPlugin.CopyUserNumber("1234567")
        // awaitMain { true } idles the main looper once, which runs the copy if it was posted
        // there.
        awaitMain { true }
        assertEquals("1234567", clip())

        // A known clip is set first, so the test can see that the empty and null calls change
        // nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("other", "kept"))
        BelsaViaUtilPlugin.CopyUserNumber("")
        BelsaViaUtilPlugin.CopyUserNumber(null)
        awaitMain { true }
        assertEquals("kept", clip())
    }
}
