/*
 * Robolectric tests of DashboardActivity against the TestServer rule: queued replies answer the
 * app's requests, and the tests inspect the recorded requests. Each test opens the dashboard with
 * USER and a SensorData extra. It then drives buttons, the swipe listener or the main looper clock
 * and checks views, toasts, dialogs and recorded requests. Replies are posted back to the main
 * looper after a network call, so any check that follows a request waits with waitUntil rather
 * than reading the views at once.
 */
package kr.ai.autofarm

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.time.Duration
import kr.ai.autofarm.model.ServerResponse
import kr.ai.autofarm.model.SimpleResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @get:Rule val server = TestServer()

    /**
     * setup runs the lifecycle through resume, so any countdown or dialog the dashboard starts
     * there is already running when a test begins.
     */
    private fun open(data: kr.ai.autofarm.model.SensorData = sensor()) = Robolectric.buildActivity(
        DashboardActivity::class.java, Intent().putExtra("user", USER).putExtra("data", data)
    ).setup().get()

    private fun DashboardActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Every sensor block uses the same TextView ids, so each lookup starts from the block's
     * LinearLayout to reach the right one.
     */
    private fun DashboardActivity.block(block: Int, id: Int) =
        findViewById<LinearLayout>(block).findViewById<TextView>(id).text.toString()
    /**
     * Null when no dialog has been shown, which the fresh-data test relies on.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test fun showsFarmTimeAndFiveSensorBlocks() {
        val data = sensor()
        val activity = open(data)
        // Fresh data gives the farm name followed by the PL code in brackets, the update time in
        // black and no check dialog.
        assertEquals("사과농장 (PL001)", activity.text(R.id.textFarmName))
        assertEquals("업데이트: ${data.data_rdate}", activity.text(R.id.textUpdatedTime))
        assertEquals(Color.BLACK, activity.findViewById<TextView>(R.id.textUpdatedTime).currentTextColor)
        assertNull(latestDialog())
        assertEquals("기온", activity.block(R.id.block_tt, R.id.textSensorLabel))
        assertEquals("21.5°C", activity.block(R.id.block_tt, R.id.textSensorValue))
        assertEquals("최고 25.0°C", activity.block(R.id.block_tt, R.id.textMax))
        assertEquals("최저 16.0°C", activity.block(R.id.block_tb, R.id.textMin))
        assertEquals("60.0%", activity.block(R.id.block_hb, R.id.textSensorValue))
        assertEquals("최고 45.0%", activity.block(R.id.block_hu, R.id.textMax))
        assertEquals("300.0", activity.block(R.id.block_ub1, R.id.textSensorValue))
        // The ub1 block uses its min field for a monthly total rather than a minimum.
        assertEquals("월 누적 30000.0", activity.block(R.id.block_ub1, R.id.textMin))
    }

    @Test fun hourOldDataTurnsTimeRedAndAsksForCheck() {
        // Data 61 minutes old is just past the hour in the test name; the time turns red and the
        // check dialog is already showing after setup.
        val activity = open(sensor(time = minutesAgo(61)))
        assertEquals(Color.RED, activity.findViewById<TextView>(R.id.textUpdatedTime).currentTextColor)
        val dialog = latestDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals("장치 점검 필요", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test fun homeButtonAndSwipeFetchLatestData() {
        val activity = open()
        // The reply is queued before the click, so the refresh request finds it.
        server.reply("sensor/latest", ServerResponse(true, null, null, sensor(tt = 30.0)))
        activity.findViewById<ImageButton>(R.id.btnNavHome).performClick()
        waitUntil { activity.block(R.id.block_tt, R.id.textSensorValue) == "30.0°C" }
        assertEquals("데이터가 갱신되었습니다.", ShadowToast.getTextOfLatestToast())

        server.reply("sensor/latest", ServerResponse(true, null, null, sensor(tt = 31.0)))
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field by reflection and calls onRefresh, as a user swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { activity.block(R.id.block_tt, R.id.textSensorValue) == "31.0°C" }
        assertFalse(swipe.isRefreshing)
        // Both refresh paths must send the same request, with the user's pl as the query.
        assertEquals(listOf("/sensor/latest?pl=PL001"), server.requests("sensor/latest").map { it.path }.distinct())
    }

    @Test fun refreshErrorShowsToastAndKeepsCountdown() {
        val activity = open()
        // A 500 with a false body; the expected toast shows the HTTP code passed through in the
        // error text.
        server.reply("sensor/latest", ServerResponse(false, null, null, null), code = 500)
        activity.findViewById<ImageButton>(R.id.btnNavHome).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "오류: 서버 오류: 500" }
        // After an error the countdown bar stays visible and the spinner is stopped.
        assertEquals(View.VISIBLE, activity.findViewById<ProgressBar>(R.id.progressBarRefresh).visibility)
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
    }

    @Test fun refreshAnsweredAfterLeavingLeavesCountdownStopped() {
        val controller = Robolectric.buildActivity(
            DashboardActivity::class.java, Intent().putExtra("user", USER).putExtra("data", sensor())
        ).setup()
        val activity = controller.get()
        server.reply("sensor/latest", ServerResponse(true, null, null, sensor(tt = 30.0)))
        // The 300 ms delay makes the reply arrive after pause. A late reply still updates the
        // values but leaves the countdown hidden until resume shows it again.
        server.delayMs = 300
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        controller.pause()
        waitUntil { activity.block(R.id.block_tt, R.id.textSensorValue) == "30.0°C" }
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBarRefresh).visibility)
        controller.resume()
        assertEquals(View.VISIBLE, activity.findViewById<ProgressBar>(R.id.progressBarRefresh).visibility)
    }

    /**
     * idleFor moves the looper clock. After 30 s the bar reads 29 of 60 and nothing has been sent.
     * 31 s more passes the 60 s mark, and exactly one sensor/latest request follows.
     */
    @Test fun countdownRefreshesEverySixtySeconds() {
        val activity = open()
        server.reply("sensor/latest", ServerResponse(true, null, null, sensor(tt = 33.0)))
        val bar = activity.findViewById<ProgressBar>(R.id.progressBarRefresh)
        assertEquals(60, bar.max)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(29, bar.progress)
        assertTrue(server.requests.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitUntil { activity.block(R.id.block_tt, R.id.textSensorValue) == "33.0°C" }
        assertEquals(1, server.requests("sensor/latest").size)
    }

    @Test fun commandsAreSentOnlyAfterConfirmation() {
        val activity = open()
        // For each command, a cancelled dialog sends nothing. A second click opens a new dialog,
        // and only its positive button posts pl=PL001 to irrigation/<command>.
        for ((button, command) in listOf(R.id.btnStart to "start", R.id.btnPause to "pause", R.id.btnCancel to "cancel")) {
            server.reply("irrigation/$command", SimpleResponse(true, "ok"))
            activity.findViewById<View>(button).performClick()
            latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            activity.findViewById<View>(button).performClick()
            // Drains the main looper so any request started by the clicks is on its way before the
            // empty check.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(server.requests("irrigation/$command").isEmpty())
            latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("$command 완료") == true }
            assertEquals("pl=PL001", server.requests("irrigation/$command").single().body.readUtf8())
        }
    }

    @Test fun bottomButtonsOpenScreensWithUser() {
        val activity = open()
        for ((button, screen) in listOf(
            R.id.btnNavRecord to RecordActivity::class.java,
            R.id.btnNavSettings to SettingsActivity::class.java,
            R.id.btnNavMypage to MyPageActivity::class.java
        )) {
            activity.findViewById<ImageButton>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each loop pass sees only the
            // start from its own button.
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            assertEquals(USER, intent.getSerializableExtra("user"))
        }
    }

    @Test fun missingExtraClosesScreen() {
        // Only the user extra is given; without data the dashboard is expected to finish with the
        // reception-error toast.
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, Intent().putExtra("user", USER)).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals("데이터 수신 오류", ShadowToast.getTextOfLatestToast())
    }
}
