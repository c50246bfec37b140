/*
 * Shows the irrigation-control settings of the user passed in the "user" extra and lets a hidden
 * gesture open the editor for them. onCreate binds every view, fills the text fields with loading
 * placeholders, hides the four detail panels and starts an asynchronous server fetch keyed by the
 * user's pl code. The callback keeps the first returned record in currentVcsettingData and redraws
 * the screen from it. Seven quick toolbar taps hand that record to EditSettingsActivity, and an OK
 * result from there triggers a fresh fetch. The options menu offers logout, which clears the
 * "login" preferences, and up navigation.
 */
package kr.ai.autofarm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.materialswitch.MaterialSwitch
import kr.ai.autofarm.model.UserInfo
import kr.ai.autofarm.model.VcsettingDataResponse
import kr.ai.autofarm.model.Vcsettingdata
import kr.ai.autofarm.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate only after the null check passes; when the extra is missing the
     * activity finishes and returns before any view is bound or any request is sent.
     */
    private lateinit var userInfo: UserInfo

    private lateinit var tvPlCode: TextView
    private lateinit var tvCswVer: TextView
    private lateinit var tvAppVer: TextView
    private lateinit var tvPublicIp: TextView
    private lateinit var tvPublicIpUpdateDate: TextView
    private lateinit var tvRecordDate: TextView
    private lateinit var tvIrrigationCount: TextView
    private lateinit var tvHoldTime: TextView
    private lateinit var tvValveCount: TextView
    private lateinit var tvTankVolume: TextView

    private lateinit var switchHotIrrigation: MaterialSwitch
    private lateinit var switchIceIrrigation: MaterialSwitch
    private lateinit var switchDryIrrigation: MaterialSwitch
    private lateinit var switchClrIrrigation: MaterialSwitch

    // LinearLayouts for showing/hiding details
    private lateinit var layoutHotIrrigationDetails: LinearLayout
    private lateinit var layoutIceIrrigationDetails: LinearLayout
    private lateinit var layoutDryIrrigationDetails: LinearLayout
    private lateinit var layoutClrIrrigationDetails: LinearLayout

    // Textviews for Hot irrigation details
    private lateinit var tvHotTemp: TextView
    private lateinit var tvHotTime: TextView
    private lateinit var tvHotMonthS: TextView
    private lateinit var tvHotMonthE: TextView

    // Textviews for Ice irrigation details
    private lateinit var tvIceTemp: TextView
    private lateinit var tvIceTime: TextView
    private lateinit var tvIceMonthS: TextView
    private lateinit var tvIceMonthE: TextView

    // Textviews for Dry irrigation details
    private lateinit var tvDrySoil: TextView
    private lateinit var tvDryTime: TextView
    private lateinit var tvDryMonthS: TextView
    private lateinit var tvDryMonthE: TextView

    // Textviews for Clr irrigation details
    private lateinit var tvClrUv: TextView
    private lateinit var tvClrTime: TextView
    private lateinit var tvClrMonthS: TextView
    private lateinit var tvClrMonthE: TextView
    private lateinit var tvClrHourS: TextView
    private lateinit var tvClrHourE: TextView

    private lateinit var editSettingsLauncher: ActivityResultLauncher<Intent>

    /**
     * Stays null until a fetch returns a non-empty list, and is replaced on every later successful
     * reload; navigateToEditSettings refuses to open the editor while it is null.
     */
    private var currentVcsettingData: Vcsettingdata? = null

    /**
     * Tap counter for the hidden edit gesture; it counts only while each tap follows the previous
     * one within TOUCH_INTERVAL_MS.
     */
    private var touchCount = 0
    /**
     * Starts at 0, so the first tap's gap is always larger than the interval and the count starts
     * at 1.
     */
    private var lastTouchTime: Long = 0
    private val TOUCH_INTERVAL_MS = 1000 // 클릭 간 최대 허용 시간 (1초)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // 제목 설정
        supportActionBar?.title = "관수제어 설정 정보"
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 뒤로가기 버튼 활성화
        supportActionBar?.setHomeButtonEnabled(true)

        // The cast uses as?, so an extra of another type is treated the same as a missing one.
        @Suppress("DEPRECATION")
        val receivedUser = intent.getSerializableExtra("user") as? UserInfo
        if (receivedUser == null) {
            Toast.makeText(this, "사용자 정보가 없습니다.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        userInfo = receivedUser

        // initViews must run first because the next three calls and the listeners write to
        // lateinit views it assigns.
        initViews()
        displaySystemInfo()
        displayEnvironmentInfo()
        setupSwitchListeners()

        // 초기 상태에서는 모든 상세 레이아웃을 숨김
        layoutHotIrrigationDetails.visibility = View.GONE
        layoutIceIrrigationDetails.visibility = View.GONE
        layoutDryIrrigationDetails.visibility = View.GONE
        layoutClrIrrigationDetails.visibility = View.GONE

        // 서버에서 VcsettingData 불러오기
        loadVcsettingData(userInfo.pl)

        // Example: taps at 0, 400, 800, 1200, 1600, 2000 and 2400 ms give counts 1 to 7, and the
        // seventh opens the editor. A gap of 1000 ms or more at any point restarts the count at 1.
        // After navigation the count is reset to 0, so a further quick tap counts as 1.
        toolbar.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastTouchTime < TOUCH_INTERVAL_MS) {
                touchCount++
                if (touchCount == 7) {
                    Toast.makeText(this, "수정 모드 진입!", Toast.LENGTH_SHORT).show()
                    navigateToEditSettings() // 7번 클릭 시 화면 전환 및 카운트 초기화
                    touchCount = 0
                }
            } else {
                touchCount = 1 // 1초 초과 시 횟수 초기화 후 현재 클릭을 1번으로 시작
            }
            lastTouchTime = currentTime
        }

        // EditSettingsActivity로부터 데이터 변경이 있을 경우 처리할 launcher 초기화
        editSettingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 데이터 변경 성공, 설정 데이터를 다시 불러와 UI 업데이트
                loadVcsettingData(userInfo.pl)
                Toast.makeText(this, "설정이 저장되었습니다.", Toast.LENGTH_SHORT).show()
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "설정 변경이 취소되었습니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Each lookup's target type is inferred from the lateinit field it fills. All ids must exist
     * in activity_setting, or a later access fails.
     */
    private fun initViews() {
        tvPlCode = findViewById(R.id.tv_pl_code)
        tvCswVer = findViewById(R.id.tv_csw_ver)
        tvAppVer = findViewById(R.id.tv_app_ver)
        tvPublicIp = findViewById(R.id.tv_public_ip)
        tvPublicIpUpdateDate = findViewById(R.id.tv_public_ip_update_date)
        tvRecordDate = findViewById(R.id.tv_record_date)
        tvIrrigationCount = findViewById(R.id.tv_irrigation_count)
        tvHoldTime = findViewById(R.id.tv_hold_time)
        tvValveCount = findViewById(R.id.tv_valve_count)
        tvTankVolume = findViewById(R.id.tv_tank_volume)

        switchHotIrrigation = findViewById(R.id.switch_hot_irrigation)
        switchIceIrrigation = findViewById(R.id.switch_ice_irrigation)
        switchDryIrrigation = findViewById(R.id.switch_dry_irrigation)
        switchClrIrrigation = findViewById(R.id.switch_clr_irrigation)

        layoutHotIrrigationDetails = findViewById(R.id.layout_hot_irrigation_details)
        layoutIceIrrigationDetails = findViewById(R.id.layout_ice_irrigation_details)
        layoutDryIrrigationDetails = findViewById(R.id.layout_dry_irrigation_details)
        layoutClrIrrigationDetails = findViewById(R.id.layout_clr_irrigation_details)

        // Hot irrigation details
        tvHotTemp = findViewById(R.id.tv_hot_temp)
        tvHotTime = findViewById(R.id.tv_hot_time)
        tvHotMonthS = findViewById(R.id.tv_hot_month_s)
        tvHotMonthE = findViewById(R.id.tv_hot_month_e)

        // Ice irrigation details
        tvIceTemp = findViewById(R.id.tv_ice_temp)
        tvIceTime = findViewById(R.id.tv_ice_time)
        tvIceMonthS = findViewById(R.id.tv_ice_month_s)
        tvIceMonthE = findViewById(R.id.tv_ice_month_e)

        // Dry irrigation details
        tvDrySoil = findViewById(R.id.tv_dry_soil)
        tvDryTime = findViewById(R.id.tv_dry_time)
        tvDryMonthS = findViewById(R.id.tv_dry_month_s)
        tvDryMonthE = findViewById(R.id.tv_dry_month_e)

        // Clr irrigation details
        tvClrUv = findViewById(R.id.tv_clr_uv)
        tvClrTime = findViewById(R.id.tv_clr_time)
        tvClrMonthS = findViewById(R.id.tv_clr_month_s)
        tvClrMonthE = findViewById(R.id.tv_clr_month_e)
        tvClrHourS = findViewById(R.id.tv_clr_hour_s)
        tvClrHourE = findViewById(R.id.tv_clr_hour_e)
    }

    /**
     * These placeholders, and those in displayEnvironmentInfo, stay on screen if the fetch fails
     * or returns no records, because only updateUIWithVcsettingData overwrites them.
     */
    private fun displaySystemInfo() {
        tvPlCode.text = "로딩 중..."
        tvCswVer.text = "로딩 중..."
        tvAppVer.text = "로딩 중..."
        tvPublicIp.text = "로딩 중..."
        tvPublicIpUpdateDate.text = "로딩 중..."
        tvRecordDate.text = "로딩 중..."
    }

    private fun displayEnvironmentInfo() {
        tvIrrigationCount.text = "로딩 중..."
        tvHoldTime.text = "로딩 중..."
        tvValveCount.text = "로딩 중..."
        tvTankVolume.text = "로딩 중..."
    }

    /**
     * Each switch drives only its own detail panel. The listeners also fire when
     * updateSwitchText's caller sets isChecked in code, but only if the value actually changes.
     */
    private fun setupSwitchListeners() {
        switchHotIrrigation.setOnCheckedChangeListener { _, isChecked ->
            toggleDetailsVisibility(layoutHotIrrigationDetails, isChecked)
        }

        switchIceIrrigation.setOnCheckedChangeListener { _, isChecked ->
            toggleDetailsVisibility(layoutIceIrrigationDetails, isChecked)
        }

        switchDryIrrigation.setOnCheckedChangeListener { _, isChecked ->
            toggleDetailsVisibility(layoutDryIrrigationDetails, isChecked)
        }

        switchClrIrrigation.setOnCheckedChangeListener { _, isChecked ->
            toggleDetailsVisibility(layoutClrIrrigationDetails, isChecked)
        }
    }

    private fun toggleDetailsVisibility(layout: LinearLayout, isVisible: Boolean) {
        layout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Example: a checked switch with baseText "고온 관수" shows "고온 관수 (설정됨)".
     */
    private fun updateSwitchText(switch: MaterialSwitch, baseText: String, isChecked: Boolean) {
        val statusText = if (isChecked) " (설정됨)" else " (설정안됨)"
        switch.text = "$baseText$statusText"
    }

    /**
     * A null value in a nullable field is shown as "?" before the unit, so a null hotTemp renders
     * as "?°C". The same pattern holds in the three display methods below.
     */
    private fun displayHotIrrigationDetails(data: Vcsettingdata) {
        tvHotTemp.text = "${data.hotTemp ?: "?"}°C"
        tvHotTime.text = "${data.hot}분"
        tvHotMonthS.text = "${data.hotMonS ?: "?"}"
        tvHotMonthE.text = "${data.hotMonE ?: "?"}"
    }

    private fun displayIceIrrigationDetails(data: Vcsettingdata) {
        tvIceTemp.text = "${data.iceTemp ?: "?"}°C"
        tvIceTime.text = "${data.ice}분"
        tvIceMonthS.text = "${data.iceMonS ?: "?"}"
        tvIceMonthE.text = "${data.iceMonE ?: "?"}"
    }

    private fun displayDryIrrigationDetails(data: Vcsettingdata) {
        tvDrySoil.text = "${data.drySoil ?: "?"}%"
        tvDryTime.text = "${data.dry}분"
        tvDryMonthS.text = "${data.dryMonS ?: "?"}"
        tvDryMonthE.text = "${data.dryMonE ?: "?"}"
    }

    /**
     * Unlike the other three modes, this mode also has a start and end hour pair.
     */
    private fun displayClrIrrigationDetails(data: Vcsettingdata) {
        tvClrUv.text = "${data.clrUv ?: "?"}"
        tvClrTime.text = "${data.clr}분"
        tvClrMonthS.text = "${data.clrMonS ?: "?"}"
        tvClrMonthE.text = "${data.clrMonE ?: "?"}"
        tvClrHourS.text = "${data.clrHourS ?: "?"}"
        tvClrHourE.text = "${data.clrHourE ?: "?"}"
    }

    /**
     * Retrofit's enqueue runs the request off the main thread and, on Android, delivers both
     * callbacks on the main thread, so the callbacks touch views directly. Each call starts an
     * independent request, so a reload after editing can overlap one still in flight.
     */
    private fun loadVcsettingData(plCode: String) {
        val call = RetrofitClient.getInstance().getVcsettingData(plCode)

        call.enqueue(object : Callback<VcsettingDataResponse> {
            override fun onResponse(call: Call<VcsettingDataResponse>, response: Response<VcsettingDataResponse>) {
                Log.d("SettingsActivity", "서버 응답 상태: ${response.code()}, 성공 여부: ${response.isSuccessful}")
                // Only the first element of vcsettingdatas is used. A null or empty list leaves
                // currentVcsettingData at its previous value and the screen unchanged.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()?.vcsettingdatas
                    if (data?.isNotEmpty() == true) {
                        currentVcsettingData = data[0] // 불러온 데이터를 멤버 변수 'currentVcsettingData'에 저장
                        updateUIWithVcsettingData(data[0])
                    } else {
                        Toast.makeText(this@SettingsActivity, "❗ VcsettingData 정보 없음", Toast.LENGTH_SHORT).show()
                        Log.e("SettingsActivity", "VcsettingData 필드가 null이거나 비어 있음")
                    }
                } else {
                    Toast.makeText(this@SettingsActivity, "❗ 과수원 정보 조회 실패", Toast.LENGTH_SHORT).show()
                    Log.e("SettingsActivity", "응답 실패 or success=false")
                    // string() consumes the error body, so it can be read only once per response.
                    Log.e("SettingsActivity", "에러 바디: ${response.errorBody()?.string()}")
                }
            }

            override fun onFailure(call: Call<VcsettingDataResponse>, t: Throwable) {
                Toast.makeText(this@SettingsActivity, "❌ 네트워크 오류: ${t.localizedMessage}", Toast.LENGTH_SHORT).show()
                Log.e("SettingsActivity", "네트워크 실패", t)
            }
        })
    }
    /**
     * The system-info rows come from userInfo, not from the response; only the environment rows,
     * switches and details use data.
     */
    private fun updateUIWithVcsettingData(data: Vcsettingdata) {
        tvPlCode.text = "${userInfo.plname}(${userInfo.pl})"
        tvCswVer.text = userInfo.cswver
        tvAppVer.text = userInfo.ver
        // A null pip or pip_updated_at is shown as "정보 없음".
        tvPublicIp.text = userInfo.pip ?: "정보 없음"
        tvPublicIpUpdateDate.text = userInfo.pip_updated_at ?: "정보 없음"
        tvRecordDate.text = userInfo.user_rdate

        tvIrrigationCount.text = "${data.rCount}회"
        tvHoldTime.text = "${data.holdT}분"
        tvValveCount.text = "${data.nov}개"
        tvTankVolume.text = "${data.tank ?: "정보 없음"}L"

        // A flag enables its switch only when it equals "T" exactly. Any other value, including
        // null or lowercase, leaves the switch unchecked.
        switchHotIrrigation.isChecked = data.hotCheck == "T"
        switchIceIrrigation.isChecked = data.iceCheck == "T"
        switchDryIrrigation.isChecked = data.dryCheck == "T"
        switchClrIrrigation.isChecked = data.clrCheck == "T"


        // These calls are needed because the checked-change listener does not fire when the loaded
        // value equals the current one. Without them the panels would stay hidden from onCreate
        // even when the switch is on.
        toggleDetailsVisibility(layoutHotIrrigationDetails, switchHotIrrigation.isChecked)
        toggleDetailsVisibility(layoutIceIrrigationDetails, switchIceIrrigation.isChecked)
        toggleDetailsVisibility(layoutDryIrrigationDetails, switchDryIrrigation.isChecked)
        toggleDetailsVisibility(layoutClrIrrigationDetails, switchClrIrrigation.isChecked)

        // Uses the checked state just assigned, so the label suffix always agrees with the switch.
        updateSwitchText(switchHotIrrigation, "고온 관수", switchHotIrrigation.isChecked)
        updateSwitchText(switchIceIrrigation, "저온 관수", switchIceIrrigation.isChecked)
        updateSwitchText(switchDryIrrigation, "가뭄 관수", switchDryIrrigation.isChecked)
        updateSwitchText(switchClrIrrigation, "착색 관수", switchClrIrrigation.isChecked)

        // Details are filled for all four modes, including those whose switch is off, so a panel
        // shows current values as soon as it is toggled on.
        displayHotIrrigationDetails(data)
        displayIceIrrigationDetails(data)
        displayDryIrrigationDetails(data)
        displayClrIrrigationDetails(data)
    }

    /**
     * Both extras are read by EditSettingsActivity under the keys "user" and "vcsettingdata". The
     * launch goes through editSettingsLauncher so that its result reaches the callback registered
     * in onCreate.
     */
    private fun navigateToEditSettings() {
        val intent = Intent(this, EditSettingsActivity::class.java)
        intent.putExtra("user", userInfo)

        // 현재 멤버 변수에 저장된 VcsettingData를 Intent에 추가
        if (currentVcsettingData != null) {
            intent.putExtra("vcsettingdata", currentVcsettingData)
            editSettingsLauncher.launch(intent)
        } else {
            // 데이터가 아직 로딩되지 않았거나 불러오기 실패 시
            Toast.makeText(this, "설정 데이터를 불러오는 중입니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_LONG).show()
        }
    }

    // 메뉴 관련 함수
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Reuses the dashboard menu, so any item other than logout falls through to the superclass
        // unless it is home.
        menuInflater.inflate(R.menu.dashboard_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_logout -> {
                // 로그아웃 로직
                val sharedPref = getSharedPreferences("login", MODE_PRIVATE)
                with(sharedPref.edit()) {
                    clear()
                    apply()
                }
                val intent = Intent(this, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // back from MainActivity cannot return to this screen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                true
            }
            android.R.id.home -> {
                // 뒤로 가기 동작
                onBackPressedDispatcher.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
