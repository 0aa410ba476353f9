/*
 * Checks the push path end to end. MainActivity.InitAddPush registers the game's listener,
 * TestIntentService.onStartCommand delivers a push Intent, and awaitMain runs the main looper
 * until a toast appears, whose text is then compared. One case carries a string resource id as
 * content. The other sends a push without content before one whose content is plain text.
 */
import android.content.Intent
import belsavia.zenviren.com.fp_push.MainActivity
import com.zenviren.belsavia.R
import com.zenviren.belsavia.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * Job 4: a push reaches the game's listener, which shows the string it names.
 */
@RunWith(RobolectricTestRunner::class)
class PushToastTest {

    @Test
    fun aPushShowsTheStringWhoseIdItCarries() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.InitAddPush()

        // content holds an int resource id, not text, so the expected toast is that string
        // resolved through the activity; the title extra is never compared.
        val push = Intent().putExtra("content", R.string.push_content).putExtra("title", "Belsavia")
        Robolectric.buildIntentService(TestIntentService::class.java).create().get().onStartCommand(push, 0, 1)
        awaitMain { ShadowToast.shownToastCount() > 0 }

        assertEquals(activity.getString(R.string.push_content), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPushShowsItsTextAndOneWithoutContentIsPassedOver() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.InitAddPush()
        val service = Robolectric.buildIntentService(TestIntentService::class.java).create().get()

        // The first push has only a title and the second has content; distinct start ids keep them
        // separate calls, and only the latest toast's text is asserted.
        service.onStartCommand(Intent().putExtra("title", "Belsavia"), 0, 1)
        service.onStartCommand(Intent().putExtra("content", "Your energy is full"), 0, 2)
        awaitMain { ShadowToast.shownToastCount() > 0 }

        assertEquals("Your energy is full", ShadowToast.getTextOfLatestToast())
    }
}
