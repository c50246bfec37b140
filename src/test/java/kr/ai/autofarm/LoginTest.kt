/*
 * Robolectric tests of MainActivity's login against TestServer. They check the form POST body, the
 * phone and password kept in the "login" preferences, and which screen comes next. typeAndLogin
 * builds a fresh activity, fills both fields and clicks. assertOpensDashboard waits for the
 * started intent, then checks its target, its extras and that the login screen finishes. The last
 * test checks that logout from each signed-in screen empties the preferences and starts the login
 * screen in a new task.
 */
package kr.ai.autofarm

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import kr.ai.autofarm.model.ServerResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val server = TestServer()

    /**
     * A getter, so each use reads the current application's preferences, the same file
     * MainActivity writes.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("login", Activity.MODE_PRIVATE)

    private fun typeAndLogin(phone: String, password: String): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editPhone).setText(phone)
        activity.findViewById<EditText>(R.id.editPassword).setText(password)
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        return activity
    }

    private fun assertOpensDashboard(activity: MainActivity) {
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, intent.component!!.className)
        assertEquals(USER, intent.getSerializableExtra("user"))
        assertEquals(21.5, (intent.getSerializableExtra("data") as kr.ai.autofarm.model.SensorData).tt, 0.0)
        assertTrue(activity.isFinishing)
    }

    @Test fun typedLoginOpensDashboardAndIsKept() {
        server.reply("login", ServerResponse(true, null, USER, sensor()))
        val activity = typeAndLogin("01012345678", "1234")
        assertOpensDashboard(activity)
        // Form encoding sends the phone under the field name cell, in the order ApiService
        // declares the fields.
        assertEquals("cell=01012345678&password=1234", server.requests("login")[0].body.readUtf8())
        assertEquals("01012345678", prefs.getString("phone", null))
        assertEquals("1234", prefs.getString("password", null))
    }

    @Test fun emptyFieldSendsNothing() {
        for ((phone, password) in listOf("" to "1234", "01012345678" to "")) {
            typeAndLogin(phone, password)
            assertEquals("전화번호와 비밀번호를 입력하세요.", ShadowToast.getTextOfLatestToast())
        }
        // The sleep gives any stray async request time to reach the server before the check that
        // none came; waiting for a condition cannot prove something never happens.
        Thread.sleep(100)
        assertTrue(server.requests.isEmpty())
    }

    @Test fun refusedOrFailedLoginStays() {
        server.reply("login", ServerResponse(false, "비밀번호가 맞지 않습니다.", null, null))
        var activity = typeAndLogin("01012345678", "0000")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("비밀번호가 맞지 않습니다.", ShadowToast.getTextOfLatestToast())

        // With a null reply queued, the test expects the network-error toast, meaning onFailure
        // ran rather than onResponse.
        server.reply("login", null)
        activity = typeAndLogin("01012345678", "1234")
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("❌ 네트워크 오류") == true }
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // Neither the refused nor the failed attempt may store the phone.
        assertNull(prefs.getString("phone", null))
    }

    @Test fun keptLoginLogsInAtStart() {
        // commit writes at once, so the values are there when onCreate reads them.
        prefs.edit().putString("phone", "01012345678").putString("password", "1234").commit()
        server.reply("login", ServerResponse(true, null, USER, sensor()))
        assertOpensDashboard(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        assertEquals("cell=01012345678&password=1234", server.requests("login")[0].body.readUtf8())
    }

    @Test fun logoutClearsLoginAndReturnsToLoginScreen() {
        val user = Intent().putExtra("user", USER).putExtra("data", sensor())
        for (screen in listOf(DashboardActivity::class.java, SettingsActivity::class.java, MyPageActivity::class.java)) {
            // Only a phone is stored; the check is that logout empties the file, not what it held.
            prefs.edit().putString("phone", "01012345678").commit()
            val activity = Robolectric.buildActivity(screen, Intent(user)).setup().get()
            shadowOf(activity).clickMenuItem(R.id.action_logout)
            assertTrue(prefs.all.isEmpty())
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // Both flags together clear the task, so back cannot return to the signed-in screen.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
            assertTrue(activity.isFinishing)
        }
    }
}
