/*
 * Test support for the farm app. A JUnit rule runs a MockWebServer that answers each request with
 * the reply stored for its path, records every request, and exposes its base URL as a system
 * property while the rule is active. waitUntil drives the Robolectric main looper until a
 * condition holds. The fixtures give a user, a sensor reading stamped relative to now, and a
 * settings record.
 */
package kr.ai.autofarm

import android.os.Looper
import com.google.gson.Gson
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kr.ai.autofarm.model.SensorData
import kr.ai.autofarm.model.UserInfo
import kr.ai.autofarm.model.Vcsettingdata
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** The farm server of the tests: answers each path with the reply set for it and records requests. */
class TestServer : ExternalResource() {
    private val server = MockWebServer()
    /**
     * Keyed by path without leading slash or query; each value is a status code and a JSON body,
     * where an empty body means disconnect.
     */
    private val replies = ConcurrentHashMap<String, Pair<Int, String>>()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /** How long every reply waits before it is sent. */
    var delayMs = 0L

    /** [body] is sent as JSON; a null body drops the connection. */
    fun reply(path: String, body: Any?, code: Int = 200) {
        replies[path] = code to (body?.let { Gson().toJson(it) } ?: "")
    }

    /**
     * Takes the path without its leading slash, so "sensor" matches "/sensor?id=1".
     */
    fun requests(path: String) = requests.filter { it.path!!.substringBefore('?') == "/$path" }

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // Strips the query and the leading slash so "/sensor?id=1" looks up "sensor";
                // paths with no stored reply get 404.
                val (code, body) = replies[request.path!!.substringBefore('?').removePrefix("/")]
                    ?: return MockResponse().setResponseCode(404)
                if (body.isEmpty()) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                // delayMs is read on each dispatch, so a change applies from the next request.
                return MockResponse().setResponseCode(code).setBody(body).setHeadersDelay(delayMs, TimeUnit.MILLISECONDS)
            }
        }
        server.start()
        // Set after start because the URL needs the bound port.
        System.setProperty("autofarm.server.url", server.url("/").toString())
    }

    override fun after() {
        System.clearProperty("autofarm.server.url")
        server.shutdown()
    }
}

/** Runs the main looper until [done] holds, for at most five seconds. */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!done()) {
        // Fails once five seconds pass; idle runs queued main-thread tasks, and the sleep gives
        // background threads time to finish.
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

val USER = UserInfo("PL001", "01012345678", "사과농장", "1.2.3.4", "2026-12-01 09:00:00", "2025-03-01", "3.1", "2.4")

fun minutesAgo(minutes: Long): String =
    LocalDateTime.now().minusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

fun sensor(tt: Double = 21.5, time: String = minutesAgo(5)) = SensorData(
    "3.1", "1.0", tt, 25.0, 15.0, 18.0, 20.0, 16.0, 0.0, 0.0, 0.0,
    60.0, 70.0, 50.0, 40.0, 45.0, 35.0, 300.0, 1200.0, 30000.0, time
)

val SETTINGS = Vcsettingdata(
    "PL001", "3.1", "2.4", "1.2.3.4", 3, 10, 4, 500,
    "T", 20, 6, 8, 30.0f, "F", 15, 12, 2, -2.5f, "F", 25, 4, 9, 15.0f,
    "F", 30, 9, 10, 11, 14, 7.5f, "2026-12-01 09:00:00"
)
