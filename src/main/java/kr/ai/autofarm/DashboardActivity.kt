/*
 * Shows the latest farm sensor readings for the user passed in by the launching intent, refreshes
 * them on a one-minute countdown while the screen is in the foreground, and sends irrigation
 * commands to the server. onCreate reads the "user" and "data" extras, fills the five sensor
 * blocks and wires every button. onResume and onPause start and stop the CountDownTimer kept in
 * countdownTimer, whose onFinish fetches through getLatestSensorData and re-arms itself. A manual
 * refresh stops that timer, fetches, and restarts it only while the activity is resumed. Every
 * fetched SensorData goes through updateSensorUI, which also flags readings an hour old or more.
 */
package kr.ai.autofarm

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kr.ai.autofarm.model.SensorData
import kr.ai.autofarm.model.ServerResponse
import kr.ai.autofarm.model.SimpleResponse
import kr.ai.autofarm.model.UserInfo
import kr.ai.autofarm.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardActivity : AppCompatActivity() {

    /**
     * Assigned only in onCreate, and only when both extras are present; reading it before that
     * throws, since it is lateinit. Its pl value is the key for every fetch and command, and the
     * whole object is forwarded as the "user" extra to the other screens.
     */
    private lateinit var userInfo: UserInfo
    private lateinit var textPlname: TextView
    private lateinit var textUpdatedTime: TextView
    private lateinit var progressBarRefresh: ProgressBar

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * One holder per included sensor block; the blocks reuse the same child ids, so each holder
     * must be bound through bindSensorBlock rather than looked up on the activity.
     */
    private lateinit var ttViews: SensorViews
    private lateinit var tbViews: SensorViews
    private lateinit var hbViews: SensorViews
    private lateinit var huViews: SensorViews
    private lateinit var ub1Views: SensorViews

    private lateinit var btnStart: Button
    private lateinit var btnPause: Button
    private lateinit var btnCancel: Button

    /**
     * Holds the running countdown, or null when none runs; startDataRefresh cancels any old one
     * before replacing it, so this field owns at most one live timer.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * One refresh cycle lasts 60000 ms and the bar moves once per 1000 ms tick, so progress values
     * are whole seconds counting down from 60.
     */
    private val REFRESH_INTERVAL_MS = 60 * 1000L
    private val COUNTDOWN_INTERVAL_MS = 1000L

    /**
     * Groups the four text views of one block; for the ub1 block the max and min slots show the
     * daily and monthly sums instead of extremes.
     */
    data class SensorViews(
        val label: TextView,
        val value: TextView,
        val max: TextView,
        val min: TextView
    )

    /**
     * Searches inside the given block, because every block has children with the same ids and a
     * lookup on the whole activity returns only the first match.
     */
    private fun bindSensorBlock(blockId: Int): SensorViews {
        val block = findViewById<LinearLayout>(blockId)
        return SensorViews(
            block.findViewById(R.id.textSensorLabel),
            block.findViewById(R.id.textSensorValue),
            block.findViewById(R.id.textMax),
            block.findViewById(R.id.textMin)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        // A manual refresh stops the countdown first, so the periodic fetch cannot overlap it. It
        // restarts the countdown on both success and failure; without that, one error would end
        // auto-refresh until the next resume. A reply that comes after the screen was left does not
        // restart it; onResume does.
        val onHomeClick = {
            stopDataRefresh()
            swipeRefreshLayout.isRefreshing = true
            getLatestSensorData(userInfo.pl, { newData ->
                updateSensorUI(newData)
                Toast.makeText(this, "데이터가 갱신되었습니다.", Toast.LENGTH_SHORT).show()
                swipeRefreshLayout.isRefreshing = false
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) startDataRefresh()
            }, { error ->
                Toast.makeText(this, "오류: $error", Toast.LENGTH_SHORT).show()
                swipeRefreshLayout.isRefreshing = false
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) startDataRefresh()
            })
        }

        val onRecordClick = {
            val intent = Intent(this, RecordActivity::class.java)
            intent.putExtra("user", userInfo)
            startActivity(intent)
        }

        val onSettingsClick = {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("user", userInfo)
            startActivity(intent)
        }

        val onMyPageClick = {
            val intent = Intent(this, MyPageActivity::class.java)
            intent.putExtra("user", userInfo)
            startActivity(intent)
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "과수원 생육 환경정보 현황"

        val btnNavHome = findViewById<ImageButton>(R.id.btnNavHome)
        val btnNavRecord = findViewById<ImageButton>(R.id.btnNavRecord)
        val btnNavSettings = findViewById<ImageButton>(R.id.btnNavSettings)
        val btnNavMypage = findViewById<ImageButton>(R.id.btnNavMypage)

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout)

        textPlname = findViewById(R.id.textFarmName)
        textUpdatedTime = findViewById(R.id.textUpdatedTime)
        progressBarRefresh = findViewById(R.id.progressBarRefresh)

        // Hidden until onResume starts the countdown, and hidden again whenever stopDataRefresh
        // runs.
        progressBarRefresh.visibility = View.GONE

        btnStart = findViewById(R.id.btnStart)
        btnPause = findViewById(R.id.btnPause)
        btnCancel = findViewById(R.id.btnCancel)

        ttViews = bindSensorBlock(R.id.block_tt)
        tbViews = bindSensorBlock(R.id.block_tb)
        hbViews = bindSensorBlock(R.id.block_hb)
        huViews = bindSensorBlock(R.id.block_hu)
        ub1Views = bindSensorBlock(R.id.block_ub1)

        // 데이터 수신 및 설정
        val user = intent.getSerializableExtra("user") as? UserInfo
        // The safe cast gives null when an extra is missing or of another type; either null sends
        // control to the else branch, which finishes the screen without setting userInfo.
        val data = intent.getSerializableExtra("data") as? SensorData
        if (user != null && data != null) {
            userInfo = user

            // The format receives the farm name first and the pl code second.
            textPlname.text = getString(R.string.plname_format, user.plname, user.pl)
            textUpdatedTime.text = getString(R.string.updated_time_format, data.data_rdate)

            ttViews.label.text = getString(R.string.label_tt)
            ttViews.value.text = getString(R.string.value_temp_format, data.tt)
            ttViews.max.text = getString(R.string.max_format, data.tt_max)
            ttViews.min.text = getString(R.string.min_format, data.tt_min)

            tbViews.label.text = getString(R.string.label_tb)
            tbViews.value.text = getString(R.string.value_temp_format, data.tb)
            tbViews.max.text = getString(R.string.max_format, data.tb_max)
            tbViews.min.text = getString(R.string.min_format, data.tb_min)

            hbViews.label.text = getString(R.string.label_hb)
            hbViews.value.text = getString(R.string.value_percent_format, data.hb)
            hbViews.max.text = getString(R.string.max_percent_format, data.hb_max)
            hbViews.min.text = getString(R.string.min_percent_format, data.hb_min)

            huViews.label.text = getString(R.string.label_hu)
            huViews.value.text = getString(R.string.value_percent_format, data.hu)
            huViews.max.text = getString(R.string.max_percent_format, data.hu_max)
            huViews.min.text = getString(R.string.min_percent_format, data.hu_min)

            ub1Views.label.text = getString(R.string.label_ub1)
            ub1Views.value.text = data.ub1.toString()
            ub1Views.max.text = getString(R.string.daily_sum_format, data.ub1_daily_sum)
            ub1Views.min.text = getString(R.string.monthly_sum_format, data.ub1_monthly_sum)

            // Besides filling the views, this runs the age check, so a stale reading passed in by
            // the intent opens the warning dialog as soon as the screen appears.
            updateSensorUI(data)

            // 관수 명령 버튼 설정
            val pl = userInfo.pl

            // Each irrigation button first asks for confirmation, and only the positive button
            // sends the command; the toast inside appears before the request is queued, and the
            // outcome is shown by a second toast from sendIrrigationCommand.
            btnStart.setOnClickListener {
                showConfirmationDialog(
                    "관수 시작",
                    "설정한 값으로\n즉시 관수를 시작합니다.\n시작하시겠습니까?"
                ) {
                    Toast.makeText(this, "관수 시작 명령 실행", Toast.LENGTH_SHORT).show()
                    sendIrrigationCommand(pl, "start")
                }
            }

            btnPause.setOnClickListener {
                showConfirmationDialog(
                    "관수 일시 중단",
                    "제초제를 살포하셨나요?\n2일간 관수가 중단됩니다\n시작하시겠습니까?"
                ) {
                    Toast.makeText(this, "관수 중단 명령 실행", Toast.LENGTH_SHORT).show()
                    sendIrrigationCommand(pl, "pause")
                }
            }

            btnCancel.setOnClickListener {
                showConfirmationDialog(
                    "관수 취소",
                    "현재 관수 중이거나 2일 중단일 경우\n즉시 관수가 중단되며, 2일중단도 즉시 취소됩니다.\n시작하시겠습니까?"
                ) {
                    Toast.makeText(this, "관수 취소 명령 실행", Toast.LENGTH_SHORT).show()
                    sendIrrigationCommand(pl, "cancel")
                }
            }

            // 하단 네비게이션 버튼 연결
            btnNavHome.setOnClickListener { onHomeClick.invoke() }

            // Same order as the home button: stop the timer, fetch, then clear the spinner and
            // restart the timer while the screen is shown. If the spinner is not cleared on error,
            // it keeps spinning.
            swipeRefreshLayout.setOnRefreshListener {
                stopDataRefresh()
                getLatestSensorData(userInfo.pl, { newData ->
                    updateSensorUI(newData)
                    Toast.makeText(this, "데이터가 갱신되었습니다.", Toast.LENGTH_SHORT).show()
                    swipeRefreshLayout.isRefreshing = false
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) startDataRefresh()
                }, { error ->
                    Toast.makeText(this, "오류: $error", Toast.LENGTH_SHORT).show()
                    swipeRefreshLayout.isRefreshing = false
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) startDataRefresh()
                })
            }

            btnNavRecord.setOnClickListener { onRecordClick.invoke() }
            btnNavSettings.setOnClickListener { onSettingsClick.invoke() }
            btnNavMypage.setOnClickListener { onMyPageClick.invoke() }

        } else {
            Toast.makeText(this, "데이터 수신 오류", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Runs on first display and on every return from another screen, so the first automatic fetch
     * comes 60 seconds after resume, not at once.
     */
    override fun onResume() {
        super.onResume()
        startDataRefresh()
        Log.i("DashboardLifecycle", "DashboardActivity: onResume - 포그라운드 진입, 주기적 갱신 시작")
    }

    /**
     * Stopping here keeps fetches from running while another screen covers this one; the next
     * onResume starts a fresh 60-second cycle.
     */
    override fun onPause() {
        super.onPause()
        stopDataRefresh()
        Log.i("DashboardLifecycle", "DashboardActivity: onPause - 백그라운드 진입, 주기적 갱신 중지")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling an already stopped timer is harmless, since the field is null after
        // stopDataRefresh and the safe call does nothing.
        stopDataRefresh()
    }

    /**
     * Safe to call repeatedly, for example from onResume and from a manual refresh reply, because
     * the previous timer is cancelled before a new one is stored.
     */
    private fun startDataRefresh() {
        countdownTimer?.cancel()
        progressBarRefresh.visibility = View.VISIBLE
        // Shows a full bar before the first tick arrives.
        progressBarRefresh.progress = 60

        // Ticks every 1000 ms across 60000 ms. onTick gets the remaining time, so the bar falls
        // from about 59 to 0. At the end, onFinish fires one fetch and calls startDataRefresh
        // again unless the screen is closing, which makes the cycle repeat until stopDataRefresh
        // cancels it.
        countdownTimer = object : CountDownTimer(REFRESH_INTERVAL_MS, COUNTDOWN_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction: 4500 ms remaining shows as 4, and the last
                // ticks before the end show 0.
                val secondsRemaining = (millisUntilFinished / 1000).toInt()
                progressBarRefresh.progress = secondsRemaining
            }

            // The fetch is only queued here, and the timer restarts at once, so the next cycle
            // counts from the request time no matter how long the reply takes.
            override fun onFinish() {
                Log.d("AutoRefresh", "주기적 갱신 완료: 데이터 요청 및 타이머 재시작.")
                refreshDataPeriodically()
                if (!isFinishing && !isDestroyed) startDataRefresh()
            }
        }.start()
    }

    /**
     * Setting the field to null lets later cancel calls be no-ops and tells nothing else to keep a
     * stale timer.
     */
    private fun stopDataRefresh() {
        countdownTimer?.cancel()
        countdownTimer = null
        progressBarRefresh.visibility = View.GONE
    }

    private fun refreshDataPeriodically() {
        // Guards against a countdown ending while the screen is closing; in that case no request
        // is made and the timer is torn down.
        if (isFinishing || isDestroyed) {
            stopDataRefresh()
            return
        }
        // Unlike the manual refresh, errors here are only logged, with no toast; the next cycle
        // simply tries again.
        getLatestSensorData(userInfo.pl, { newData ->
            updateSensorUI(newData)
            Log.d("AutoRefresh", "데이터 갱신 성공.")
        }, { error ->
            Log.e("AutoRefresh", "데이터 갱신 오류: $error")
        })
    }

    /**
     * 센서 데이터를 받아 UI를 업데이트하는 공통 함수 (1시간 이전 데이터 확인 및 색상 처리 포함)
     */
    private fun updateSensorUI(data: SensorData) {
        val updatedTimeStr = data.data_rdate
        // The server stamp must match this pattern exactly, with a space between date and time;
        // any other shape ends in the catch block.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        try {
            // 1. 서버에서 받은 시간을 LocalDateTime 객체로 파싱
            val updatedDateTime = LocalDateTime.parse(updatedTimeStr, formatter)
            // Neither value carries a time zone, so the check assumes the server stamp is in the
            // device's local zone.
            val currentDateTime = LocalDateTime.now()

            // 2. 현재 시간과의 시간 차이를 "시간" 단위로 계산
            // ChronoUnit.HOURS.between(시작시간, 종료시간)
            val hoursDiff = ChronoUnit.HOURS.between(updatedDateTime, currentDateTime)

            // 3. 1시간(60분) 이상 차이가 나는 경우 붉은색 처리 및 알림
            if (hoursDiff >= 1) {
                // The check runs on every call, so each refresh that still returns old data shows
                // this dialog again.
                showConfirmationDialog(
                    "장치 점검 필요",
                    "장치를 점검하세요. \n환경정보데이터가 1시간 이전 데이터입니다."
                ) {
                    // 확인 버튼 클릭 시 별도 동작 없음
                }

                // 업데이트 시간 텍스트뷰를 붉은색으로 변경
                textUpdatedTime.setTextColor(android.graphics.Color.RED)
            } else {
                // 1시간 미만이면 검은색
                textUpdatedTime.setTextColor(android.graphics.Color.BLACK)
            }

        } catch (e: Exception) {
            // 날짜 형식 파싱 오류 발생 시 에러 로그를 남기고 빨간색으로 처리
            Log.e("DashboardActivity", "업데이트 시간 파싱 오류: $updatedTimeStr", e)
            // A stamp that cannot be parsed is treated like stale data for the color, but shows a
            // toast instead of the dialog.
            textUpdatedTime.setTextColor(android.graphics.Color.RED)
            Toast.makeText(this, "업데이트 시간 데이터 형식 오류!", Toast.LENGTH_SHORT).show()
        }

        // 업데이트 시간 텍스트뷰 업데이트 (위 if/else에서 색상 처리가 끝났으므로 텍스트만 업데이트)
        textUpdatedTime.text = getString(R.string.updated_time, data.data_rdate)

        // 기온 섹션
        ttViews.label.text = getString(R.string.label_tt)
        ttViews.value.text = getString(R.string.value_temp_format, data.tt)
        ttViews.max.text = getString(R.string.max_format, data.tt_max)
        ttViews.min.text = getString(R.string.min_format, data.tt_min)

        // 지온 섹션
        tbViews.label.text = getString(R.string.label_tb)
        tbViews.value.text = getString(R.string.value_temp_format, data.tb)
        tbViews.max.text = getString(R.string.max_format, data.tb_max)
        tbViews.min.text = getString(R.string.min_format, data.tb_min)

        // 대기 습도 섹션
        hbViews.label.text = getString(R.string.label_hb)
        hbViews.value.text = getString(R.string.value_percent_format, data.hb)
        hbViews.max.text = getString(R.string.max_percent_format, data.hb_max)
        hbViews.min.text = getString(R.string.min_percent_format, data.hb_min)

        // 지중 습도 섹션
        huViews.label.text = getString(R.string.label_hu)
        huViews.value.text = getString(R.string.value_percent_format, data.hu)
        huViews.max.text = getString(R.string.max_percent_format, data.hu_max)
        huViews.min.text = getString(R.string.min_percent_format, data.hu_min)

        // 일사량 섹션
        ub1Views.label.text = getString(R.string.label_ub1)
        // This value is shown with plain toString, without a format string, unlike the other four
        // blocks.
        ub1Views.value.text = data.ub1.toString()
        ub1Views.max.text = getString(R.string.daily_sum_format, data.ub1_daily_sum)
        ub1Views.min.text = getString(R.string.monthly_sum_format, data.ub1_monthly_sum)
    }

    /**
     * 사용자 확인을 요청하는 대화상자 표시
     */
    private fun showConfirmationDialog(title: String, message: String, onConfirm: () -> Unit) {
        // onConfirm runs only from the positive button; the negative button has no listener and
        // just dismisses, and closing the dialog any other way also skips onConfirm.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("확인") { _, _ ->
                onConfirm()
            }
            .setNegativeButton("취소", null)
            .show()
    }

    /**
     * Turns the three possible outcomes of the request into exactly one of two callbacks; Retrofit
     * on Android delivers these callbacks on the main thread, which is why the callers may touch
     * views directly.
     */
    private fun getLatestSensorData(pl: String, onSuccess: (SensorData) -> Unit, onError: (String) -> Unit) {
        val call = RetrofitClient.getInstance().getLatestSensorData(pl)

        call.enqueue(object : Callback<ServerResponse> {
            override fun onResponse(call: Call<ServerResponse>, response: Response<ServerResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    // Success needs all three: an HTTP 2xx code, a true success flag and non-null
                    // data; a 200 reply with success false reaches onError with the server's
                    // message, or the fallback text when there is none.
                    if (body?.success == true && body.data != null) {
                        onSuccess(body.data)
                    } else {
                        onError(body?.message ?: "데이터 없음")
                    }
                } else {
                    // Non-2xx replies carry only the status code, for example 500, in the error
                    // text.
                    onError("서버 오류: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<ServerResponse>, t: Throwable) {
                // Called when no HTTP reply was obtained or the body could not be converted, such
                // as on a timeout or a lost connection.
                onError("네트워크 실패: ${t.localizedMessage}")
            }
        })
    }

    /**
     * Maps the command name to one of three endpoints; any other name returns before a request is
     * made, without a toast or log.
     */
    private fun sendIrrigationCommand(pl: String, type: String) {
        val callResult = when (type) {
            "start" -> RetrofitClient.getInstance().startIrrigation(pl)
            "pause" -> RetrofitClient.getInstance().pauseIrrigation(pl)
            "cancel" -> RetrofitClient.getInstance().cancelIrrigation(pl)
            else -> return
        }

        callResult.enqueue(object : Callback<SimpleResponse> {
            override fun onResponse(
                call: Call<SimpleResponse>,
                response: Response<SimpleResponse>
            ) {
                if (response.isSuccessful) {
                    val result = response.body()
                    Log.d("IrrigationCommand", "성공: ${result?.message}")
                    // The toast prints the whole response object through its toString, not only
                    // the message that the log line shows.
                    Toast.makeText(this@DashboardActivity, "$type 완료: ${response.body()}", Toast.LENGTH_SHORT).show()
                } else {
                    Log.d("IrrigationCommand", "실패 (응답 코드): ${response.code()}")
                    // A non-2xx reply reports only the status code to the log and a generic
                    // failure to the user.
                    Toast.makeText(this@DashboardActivity, "$type 실패 (응답 오류)", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                Toast.makeText(this@DashboardActivity, "$type 실패: ${t.localizedMessage}", Toast.LENGTH_SHORT).show()
                Log.d("IrrigationCommand", "$type 실패: ${t.localizedMessage}")
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dashboard_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Logging out clears every entry in the "login" preferences, and the two intent flags
            // drop this and any other activity in the task, so Back cannot return to the
            // dashboard.
            R.id.action_logout -> {
                val prefs = getSharedPreferences("login", MODE_PRIVATE)
                with(prefs.edit()) {
                    clear()
                    apply()
                }
                val intent = Intent(this, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
