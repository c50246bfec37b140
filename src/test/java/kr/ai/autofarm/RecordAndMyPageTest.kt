/*
 * Robolectric tests of RecordActivity and MyPageActivity. Both are opened with only the USER
 * extra, and both fill a RecyclerView from a single TestServer reply. Rows are checked by creating
 * and binding view holders directly, so no layout pass is needed. Each screen also has a failure
 * test: a refused reply must show a toast and leave the list with no adapter at all.
 */
package kr.ai.autofarm

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kr.ai.autofarm.model.IrrigationLog
import kr.ai.autofarm.model.IrrigationLogResponse
import kr.ai.autofarm.model.Pldata
import kr.ai.autofarm.model.PldataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RecordAndMyPageTest {
    @get:Rule val server = TestServer()

    private fun <T : android.app.Activity> open(screen: Class<T>) =
        Robolectric.buildActivity(screen, Intent().putExtra("user", USER)).setup().get()

    /** Binds row [position] of the list's adapter and returns the row's view. */
    private fun row(list: RecyclerView, position: Int) =
        list.adapter!!.createViewHolder(list, 0).also { list.adapter!!.bindViewHolder(it, position) }.itemView

    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test fun recordListsTheUsersIrrigationLog() {
        // The three logs cover the three row colours: a KILL command, a spray command with every
        // optional field null, and a plain start.
        server.reply("irrigation/logs", IrrigationLogResponse(true, null, listOf(
            IrrigationLog("2026-12-10 06:00:00", "auto", "KILL", "hot", "off", 1, 10, 2),
            IrrigationLog("2026-12-11 06:00:00", "manual", "spray", null, null, null, null, null),
            IrrigationLog("2026-12-12 06:00:00", "auto", "start", "dry", "on", 2, 20, 3)
        )))
        val activity = open(RecordActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter != null }
        assertEquals("/irrigation/logs?pl=PL001", server.requests.single().path)
        assertEquals(3, list.adapter!!.itemCount)
        val kill = row(list, 0)
        // A KILL row gets the reddish background.
        assertEquals(Color.parseColor("#FFDDDD"), (kill.background as ColorDrawable).color)
        assertEquals("KILL", kill.text(R.id.textCommand))
        assertEquals("1", kill.text(R.id.textValve_N))
        assertEquals("2026-12-10 06:00:00", kill.text(R.id.textTime))
        val spray = row(list, 1)
        assertEquals(Color.parseColor("#FFFFDD"), (spray.background as ColorDrawable).color)
        // Null fields show a dash, not the text null or an empty string.
        for (id in listOf(R.id.textMode, R.id.textAction, R.id.textValve_N, R.id.textDuration, R.id.textRepeatcount)) {
            assertEquals("-", spray.text(id))
        }
        assertEquals(Color.WHITE, (row(list, 2).background as ColorDrawable).color)

        // The home item goes to the up-arrow handler, which must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }

    @Test fun recordFailureShowsToast() {
        server.reply("irrigation/logs", IrrigationLogResponse(false, "기록 없음", null))
        val list = open(RecordActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { ShadowToast.getTextOfLatestToast() == "기록 없음" }
        // success false sets no adapter, unlike a success with null logs, which gets an empty one.
        assertNull(list.adapter)
    }

    @Test fun myPageShowsFarmRowsInOrder() {
        // Twenty Pldata values in constructor order; the screen is expected to show one labelled
        // row for each, in a fixed order.
        server.reply("pldata", PldataResponse(true, null, Pldata(
            "PL001", "01012345678", "3.1", "2.4", "사과농장", "홍길동", "3300", "부사", "450", "3",
            "2015", "지하수", "5t", "점적", "청송군", "36.4", "129.0", "1.2.3.4", "2026-12-01", "2025-03-01"
        )))
        val list = open(MyPageActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter != null }
        assertEquals("/pldata?pl=PL001", server.requests.single().path)
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals("PL 코드", row(list, 0).text(R.id.textLabel))
        assertEquals("PL001", row(list, 0).text(R.id.textValue))
        assertEquals("과수원주", row(list, 2).text(R.id.textLabel))
        assertEquals("홍길동", row(list, 2).text(R.id.textValue))
        assertEquals("등록일", row(list, 19).text(R.id.textLabel))
        // The last row's value is checked against USER.user_rdate, tying it to the user extra
        // rather than to the Pldata reply.
        assertEquals(USER.user_rdate, row(list, 19).text(R.id.textValue))
    }

    @Test fun myPageRefusedReplyShowsToastAndNoRows() {
        server.reply("pldata", PldataResponse(false, "없는 PL", null))
        val list = open(MyPageActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // The fixed failure text is expected even though the reply carries its own message.
        waitUntil { ShadowToast.getTextOfLatestToast() == "❗ 과수원 정보 조회 실패" }
        assertNull(list.adapter)
    }
}
