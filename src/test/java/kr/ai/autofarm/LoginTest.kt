package kr.ai.autofarm

import android.widget.Button
import android.widget.EditText
import kr.ai.autofarm.model.ServerResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule val server = TestServer()

    @Test fun smoke() {
        val data = sensor()
        server.reply("login", ServerResponse(true, null, USER, data))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editPhone).setText("01012345678")
        activity.findViewById<EditText>(R.id.editPassword).setText("pw")
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("cell=01012345678&password=pw", server.requests("login")[0].body.readUtf8())
    }
}
