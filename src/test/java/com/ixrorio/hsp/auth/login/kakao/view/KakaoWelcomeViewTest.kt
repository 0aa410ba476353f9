/*
 * Exercises the Kakao welcome screen that HSPUiLauncher opens on the game activity. The terms
 * checkboxes gate the login button, and a login runs through Kakao's screen via answerKakao.
 * Failures either keep the screen or close it. Views are found by tag on the activity's decor
 * view, so the helpers return null once the screen is gone; shown() uses the login layout as its
 * marker.
 */
@file:Suppress("DEPRECATION")

package com.ixrorio.hsp.auth.login.kakao.view

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrorio.hsp.auth.login.HSPLoginService
import com.ixrorio.hsp.auth.login.kakao.answerKakao
import com.ixrorio.hsp.auth.login.kakao.startHsp
import com.ixrorio.hsp.core.HSPInternalState
import com.ixrorio.hsp.ui.HSPUiFactory
import com.ixrorio.hsp.ui.HSPUiLauncher
import com.ixrorio.hsp.ui.view.HSPUiTheme
import com.zenviren.belsavia.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/**
 * Job 11: HSP opens the Kakao welcome screen on the game's activity.
 */
@RunWith(RobolectricTestRunner::class)
class KakaoWelcomeViewTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The checkbox items are reset through a static call, so no test starts with another
        // test's choices.
        KakaoWelcomeView.resetCheckBoxItems()
        activity = startHsp()
    }

    private fun open() {
        // auth.welcome is turned into a UI URI and launched on the HSP UI.
        HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("auth.welcome"))
    }

    private fun <T : View> view(tag: String): T? = activity.window.decorView.findViewWithTag(tag)

    private fun shown() = view<View>("layout_login") != null

    /**
     * Reads the message of the most recent alert dialog, so it reflects only the last alert shown.
     */
    private fun alertText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    /**
     * True only while the latest dialog is a ProgressDialog that is showing. Any other latest
     * dialog counts as not showing.
     */
    private fun progressShowing() = (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == true

    @Test
    fun consentThenLoginThroughKakaoClosesTheScreen() {
        open()
        // An open welcome screen holds the HSP internal lock, which is released after a successful
        // login.
        assertTrue(HSPInternalState.isLock())
        // The portrait layout stacks the background vertically, unlike the horizontal row in the
        // landscape test.
        assertEquals(LinearLayout.VERTICAL, (view<View>("hsp.auth.kakao.welcome.background")!!.parent as LinearLayout).orientation)

        // Tapping login before any consent shows the terms alert instead of starting a login.
        view<View>("layout_login")!!.performClick()
        assertEquals(activity.getString(com.zenviren.belsavia.R.string.hsp_auth_kakao_welcome_terms_alert), alertText())

        // Agree-all checks every one of the three term boxes.
        view<CheckBox>("checkBox_agreeAll")!!.performClick()
        assertTrue(listOf("checkBox_termsOfUse", "checkBox_privacyCollection", "checkBox_privacyProviding").all { view<CheckBox>(it)!!.isChecked })
        // With one box unchecked again, tapping login shows no progress dialog. Rechecking it lets
        // login start.
        view<CheckBox>("checkBox_privacyProviding")!!.performClick()
        view<View>("layout_login")!!.performClick()
        assertFalse(progressShowing())
        view<CheckBox>("checkBox_privacyProviding")!!.performClick()
        view<View>("layout_login")!!.performClick()
        assertTrue(progressShowing())

        // Kakao answers OK, so the screen closes and the login counts as a welcome login. The
        // progress dialog is dismissed and the lock is released.
        answerKakao(activity, Activity.RESULT_OK)
        awaitMain { !shown() }
        assertTrue(HSPLoginService.isWelcomeLogin())
        assertFalse(progressShowing())
        assertFalse(HSPInternalState.isLock())
    }

    /**
     * Agrees to all terms, taps login and has Kakao cancel with errorCode as the error_code extra.
     * It then waits for the progress dialog to close.
     */
    private fun loginFailsWith(errorCode: Int) {
        view<CheckBox>("checkBox_agreeAll")!!.isChecked = true
        view<View>("layout_login")!!.performClick()
        answerKakao(activity, Activity.RESULT_CANCELED, Intent().putExtra("error_code", errorCode))
        awaitMain { !progressShowing() }
    }

    @Test
    fun failedLoginsCloseTheProgressTheScreenOrShowTheError() {
        open()
        // With -500 the screen stays, and the latest alert is still the ProgressDialog, so no
        // error alert was shown.
        loginFailsWith(-500)
        assertTrue(shown())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() is ProgressDialog)

        // With -12 an alert naming the code is shown and the screen stays, with no welcome login.
        loginFailsWith(-12)
        assertTrue(alertText().contains("-12"))
        assertTrue(shown())
        assertFalse(HSPLoginService.isWelcomeLogin())

        // With 1310831 the screen closes by itself.
        loginFailsWith(1310831)
        awaitMain { !shown() }

        // The screen is reopened because the previous failure closed it, and -2130706321 closes it
        // as well.
        open()
        loginFailsWith(-2130706321)
        awaitMain { !shown() }
    }

    @Test
    fun unfoldTermsLinksAndBack() {
        open()
        val items = view<View>("layout_items")!!
        assertEquals(View.GONE, items.visibility)
        // The unfold row toggles the terms list between GONE and VISIBLE.
        view<View>("layout_unfoldItems")!!.performClick()
        assertEquals(View.VISIBLE, items.visibility)
        view<View>("layout_unfoldItems")!!.performClick()
        assertEquals(View.GONE, items.visibility)

        // With a network, tapping a term's text opens a page showing
        // supports.terms.personal.providing.
        view<TextView>("textView_privacyProviding")!!.performClick()
        awaitMain { activity.window.decorView.findViewsWithText("supports.terms.personal.providing") }
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, tapping terms of use shows no terms page once awaitMain returns.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        view<TextView>("textView_termsOfUse")!!.performClick()
        awaitMain { true }
        assertFalse(activity.window.decorView.findViewsWithText("supports.terms.ixrorio"))
        // The welcome screen stays in place after this back, since its checkbox is clicked next.
        HSPUiLauncher.getInstance().onBackPressed()

        view<CheckBox>("checkBox_agreeAll")!!.performClick()
        // A second back closes the welcome screen. Reopening shows agree-all unchecked, so consent
        // given before back is not kept.
        HSPUiLauncher.getInstance().onBackPressed()
        awaitMain { !shown() }
        open()
        assertFalse(view<CheckBox>("checkBox_agreeAll")!!.isChecked)
    }

    @Test
    fun landscapeLayoutAndTheme() {
        // The +land qualifier and the _LAND theme items are set before open() so the screen is
        // built with them.
        RuntimeEnvironment.setQualifiers("+land")
        HSPUiTheme.setUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_COLOR_LAND", "#FF00AA00")
        HSPUiTheme.setUiThemeItem("KAKAO_WELCOME_VIEW_BACKGROUND_IMAGE_SCALE_TYPE_LAND", "center_crop")
        HSPUiTheme.setUiThemeItem("KAKAO_WELCOME_VIEW_LOGIN_BUTTON_TEXT_COLOR", "#FF123456")
        open()

        // In landscape the background sits in a horizontal row and takes the _LAND color and scale
        // type. The login text color item has no _LAND suffix and applies as well.
        val background = view<ImageView>("hsp.auth.kakao.welcome.background")!!
        assertEquals(LinearLayout.HORIZONTAL, (background.parent as LinearLayout).orientation)
        assertEquals(Color.parseColor("#FF00AA00"), (background.background as ColorDrawable).color)
        assertEquals(ImageView.ScaleType.CENTER_CROP, background.scaleType)
        assertEquals(Color.parseColor("#FF123456"), view<TextView>("hsp.auth.kakao.welcome.login.button.text")!!.currentTextColor)
        assertNotNull(view<CheckBox>("checkBox_agreeAll"))
    }

    /**
     * Wraps View.findViewsWithText to answer whether any view under this one shows the text.
     */
    private fun View.findViewsWithText(text: String) =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
}
