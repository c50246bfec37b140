/*
 * Shows a device's irrigation-control settings, received through the launching intent, as editable
 * fields and switches, and sends only the values that differ from the received copy to the server.
 * onCreate needs both intent extras, binds the views, attaches watchers, fills every widget from
 * the data and wires the switches. Each edit or toggle colours the widget against the baseline and
 * calls onSettingChanged, which reruns hasChanges and rebuilds the menu so its single action reads
 * save or cancel. Saving builds a map of changed keys, asks for confirmation, then sends a
 * Retrofit partial update keyed by userInfo.pl and finishes with RESULT_OK on success.
 * currentVcsettingData is the shared baseline for all of these comparisons.
 */
package kr.ai.autofarm

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.materialswitch.MaterialSwitch
import com.google.gson.Gson

import kr.ai.autofarm.model.SimpleResponse
import kr.ai.autofarm.model.UserInfo
import kr.ai.autofarm.model.Vcsettingdata
import kr.ai.autofarm.network.RetrofitClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditSettingsActivity : AppCompatActivity() {

    /**
     * Set once in onCreate before any view is touched; it supplies the header texts, the server
     * key pl and the changed_by value, and reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userInfo: UserInfo
    /**
     * Baseline copy from the intent, assigned once in onCreate and never replaced, so every diff
     * compares against the values the screen opened with. While it is null, saveSettings returns
     * with no feedback and hasChanges reports false.
     */
    private var currentVcsettingData: Vcsettingdata? = null

    // 시스템 정보 텍스트뷰
    private lateinit var tvPlCode: TextView
    private lateinit var tvCswVer: TextView
    private lateinit var tvAppVer: TextView
    private lateinit var tvPublicIp: TextView
    private lateinit var tvPublicIpUpdate: TextView
    private lateinit var tvRecordDate: TextView

    // 기본 설정 값 EditText/Switch
    private lateinit var etValveCount: EditText
    private lateinit var etIrrigationCount: EditText
    private lateinit var etTankVolume: EditText
    private lateinit var etHoldTime: EditText
    private lateinit var switchHotIrrigation: MaterialSwitch
    private lateinit var switchIceIrrigation: MaterialSwitch
    private lateinit var switchDryIrrigation: MaterialSwitch
    private lateinit var switchClrIrrigation: MaterialSwitch

    // 상세 설정 컨테이너
    private lateinit var layoutHotIrrigationDetails: LinearLayout
    private lateinit var layoutIceIrrigationDetails: LinearLayout
    private lateinit var layoutDryIrrigationDetails: LinearLayout
    private lateinit var layoutClrIrrigationDetails: LinearLayout

    // 상세 설정 EditText
    private lateinit var etHotTemp: EditText
    private lateinit var etHotTime: EditText
    private lateinit var etHotMonthS: EditText
    private lateinit var etHotMonthE: EditText

    private lateinit var etIceTemp: EditText
    private lateinit var etIceTime: EditText
    private lateinit var etIceMonthS: EditText
    private lateinit var etIceMonthE: EditText

    private lateinit var etDrySoil: EditText
    private lateinit var etDryTime: EditText
    private lateinit var etDryMonthS: EditText
    private lateinit var etDryMonthE: EditText

    private lateinit var etClrUv: EditText
    private lateinit var etClrTime: EditText
    private lateinit var etClrMonthS: EditText
    private lateinit var etClrMonthE: EditText
    private lateinit var etClrHourS: EditText
    private lateinit var etClrHourE: EditText

    private var isModified = false // 데이터 변경 여부를 추적하는 플래그

    /**
     * Order matters here: views are bound, watchers attached and the baseline stored before any
     * widget is filled, and switch listeners are wired only after the first fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_setting)
        val toolbar: Toolbar = findViewById(R.id.toolbar_editSetting)

        // Toolbar 색상 변경
        toolbar.setBackgroundColor(Color.parseColor("#FF3700B3")) // 원하는 색상 설정

        setSupportActionBar(toolbar)
        supportActionBar?.title = "관수제어 설정 수정" // Toolbar 제목 설정

        // Toolbar 설정
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // ▶ "업" 버튼 (화살표) 활성화
        supportActionBar?.setHomeButtonEnabled(true)
        invalidateOptionsMenu()



        // getSerializableExtra gives null for a missing key, and as? turns a value of another type
        // into null as well, so both cases reach the checks below.
        val receivedUserInfo = intent.getSerializableExtra("user") as? UserInfo
        val receivedVcsettingData = intent.getSerializableExtra("vcsettingdata") as? Vcsettingdata

        // Both extras are required; with either missing the activity finishes and returns before
        // initViews, so no view field is assigned on that path.
        if (receivedUserInfo == null) {
            Toast.makeText(this, "사용자 정보가 없습니다.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        userInfo = receivedUserInfo

        if (receivedVcsettingData == null) {
            Toast.makeText(this, "설정 데이터가 없습니다.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initViews()
        // Watchers attach before the first fill, so the setText calls in updateUIWithVcsettingData
        // already pass through them.
        setupTextWatchers()

        // Assigned before the fill so that watcher callbacks triggered by setText can read the
        // baseline instead of null.
        currentVcsettingData = receivedVcsettingData // 초기 데이터 저장
        updateUIWithVcsettingData(receivedVcsettingData)



        // 스위치 초기 상태 설정 및 리스너 설정
        setupSwitchListeners()

        layoutHotIrrigationDetails.visibility = View.VISIBLE
        layoutIceIrrigationDetails.visibility = View.VISIBLE
        layoutDryIrrigationDetails.visibility = View.VISIBLE
        layoutClrIrrigationDetails.visibility = View.VISIBLE

        // Second fill, now with the switch listeners attached; with identical data the checked
        // states do not change, so those listeners do not fire, while each EditText's setText runs
        // its watcher again.
        updateUIWithVcsettingData(receivedVcsettingData)

        val saveButton: Button = findViewById(R.id.btn_save_settings)
        // The bottom button always goes through the diff and confirmation in saveSettings; with
        // nothing changed it only shows the no-change toast and the screen stays open.
        saveButton.setOnClickListener {
            saveSettings {
                finish()
            }
        }

    }

    /**
     * Each id must exist in activity_edit_setting with a matching widget type, otherwise the
     * assignment to the non-null lateinit field fails at runtime.
     */
    private fun initViews() {
        tvPlCode = findViewById(R.id.tv_pl_code)
        tvCswVer = findViewById(R.id.tv_csw_ver)
        tvAppVer = findViewById(R.id.tv_app_ver)
        tvPublicIp = findViewById(R.id.tv_public_ip)
        tvPublicIpUpdate = findViewById(R.id.tv_public_ip_update_date)
        tvRecordDate = findViewById(R.id.tv_record_date)

        etValveCount = findViewById(R.id.et_valve_count)
        etIrrigationCount = findViewById(R.id.et_irrigation_count)
        etTankVolume = findViewById(R.id.et_tank_volume)
        etHoldTime = findViewById(R.id.et_hold_time)
        switchHotIrrigation = findViewById(R.id.switch_hot_irrigation)
        switchIceIrrigation = findViewById(R.id.switch_ice_irrigation)
        switchDryIrrigation = findViewById(R.id.switch_dry_irrigation)
        switchClrIrrigation = findViewById(R.id.switch_clr_irrigation)

        layoutHotIrrigationDetails = findViewById(R.id.layout_hot_irrigation_details)
        layoutIceIrrigationDetails = findViewById(R.id.layout_ice_irrigation_details)
        layoutDryIrrigationDetails = findViewById(R.id.layout_dry_irrigation_details)
        layoutClrIrrigationDetails = findViewById(R.id.layout_clr_irrigation_details)

        etHotTemp = findViewById(R.id.et_hot_temp)
        etHotTime = findViewById(R.id.et_hot_time)
        etHotMonthS = findViewById(R.id.et_hot_month_s)
        etHotMonthE = findViewById(R.id.et_hot_month_e)

        etIceTemp = findViewById(R.id.et_ice_temp)
        etIceTime = findViewById(R.id.et_ice_time)
        etIceMonthS = findViewById(R.id.et_ice_month_s)
        etIceMonthE = findViewById(R.id.et_ice_month_e)

        etDrySoil = findViewById(R.id.et_dry_soil)
        etDryTime = findViewById(R.id.et_dry_time)
        etDryMonthS = findViewById(R.id.et_dry_month_s)
        etDryMonthE = findViewById(R.id.et_dry_month_e)

        etClrUv = findViewById(R.id.et_clr_uv)
        etClrTime = findViewById(R.id.et_clr_time)
        etClrMonthS = findViewById(R.id.et_clr_month_s)
        etClrMonthE = findViewById(R.id.et_clr_month_e)
        etClrHourS = findViewById(R.id.et_clr_hour_s)
        etClrHourE = findViewById(R.id.et_clr_hour_e)
    }

    /**
     * Each toggle rewrites the label, colours the switch red when it differs from the baseline
     * read through getOriginValue, and calls onSettingChanged so the menu title follows. The lines
     * after the listener apply the same label and colour once for the state already shown.
     * Example: baseline hotCheck "T", switch turned off gives "고온 관수 (설정안됨)" in red; turning it
     * back on restores black.
     */
    private fun setupSwitch(
        materialSwitch: MaterialSwitch,
        label: String,
        getOriginValue:()-> Boolean) {

        materialSwitch.setOnCheckedChangeListener { _, isChecked ->
            updateSwitchText(materialSwitch, label, isChecked)
            val isChanged = isChecked != getOriginValue()
            materialSwitch.setTextColor(if (isChanged) Color.RED else Color.BLACK)
            onSettingChanged()  // 전체 변경 감지 업데이트
        }

        // 초기 텍스트 업데이트
        updateSwitchText(materialSwitch, label, materialSwitch.isChecked)
        val isInitialChanged = materialSwitch.isChecked != getOriginValue()
        materialSwitch.setTextColor(if (isInitialChanged) Color.RED else Color.BLACK)
    }

    /**
     * A switch counts as on only when the stored flag is exactly "T"; any other value, null
     * included, counts as off. All four detail sections stay visible whatever the switch state, so
     * the switches affect only label, colour and the saved flag.
     */
    private fun setupSwitchListeners() {
        setupSwitch(switchHotIrrigation, "고온 관수") {
            currentVcsettingData?.hotCheck == "T" }
        setupSwitch(switchIceIrrigation, "저온 관수") {
            currentVcsettingData?.iceCheck == "T" }
        setupSwitch(switchDryIrrigation, "가뭄 관수") {
            currentVcsettingData?.dryCheck == "T" }
        setupSwitch(switchClrIrrigation, "착색 관수") {
            currentVcsettingData?.clrCheck == "T" }


        layoutHotIrrigationDetails.visibility = View.VISIBLE
        layoutIceIrrigationDetails.visibility = View.VISIBLE
        layoutDryIrrigationDetails.visibility = View.VISIBLE
        layoutClrIrrigationDetails.visibility = View.VISIBLE
    }

    /**
     * Shared by the data fill and the toggle listener, so the label format is the same whichever
     * path set it.
     */
    private fun updateSwitchText(materialSwitch: MaterialSwitch, baseText: String, isChecked: Boolean) {
        materialSwitch.text = "$baseText ${if (isChecked) "(설정됨)" else "(설정안됨)"}"
    }

    /**
     * The text written here is what saveSettings and hasChanges later parse back, so a field left
     * untouched parses to the stored number and is not reported as changed.
     */
    private fun displayHotIrrigationDetails(vcsettingdata: Vcsettingdata) {
        etHotTemp.setText(vcsettingdata.hotTemp.toString())
        etHotTime.setText(vcsettingdata.hot.toString())
        etHotMonthS.setText(vcsettingdata.hotMonS.toString())
        etHotMonthE.setText(vcsettingdata.hotMonE.toString())
    }

    private fun displayIceIrrigationDetails(vcsettingdata: Vcsettingdata) {
        etIceTemp.setText(vcsettingdata.iceTemp.toString())
        etIceTime.setText(vcsettingdata.ice.toString())
        etIceMonthS.setText(vcsettingdata.iceMonS.toString())
        etIceMonthE.setText(vcsettingdata.iceMonE.toString())
    }

    private fun displayDryIrrigationDetails(vcsettingdata: Vcsettingdata) {
        etDrySoil.setText(vcsettingdata.drySoil.toString())
        etDryTime.setText(vcsettingdata.dry.toString())
        etDryMonthS.setText(vcsettingdata.dryMonS.toString())
        etDryMonthE.setText(vcsettingdata.dryMonE.toString())
    }
    /**
     * Colouring adds a start and end hour to the month window, six fields in all.
     */
    private fun displayClrIrrigationDetails(vcsettingdata: Vcsettingdata){
        etClrUv.setText(vcsettingdata.clrUv.toString())
        etClrTime.setText(vcsettingdata.clr.toString())
        etClrMonthS.setText(vcsettingdata.clrMonS.toString())
        etClrMonthE.setText(vcsettingdata.clrMonE.toString())
        etClrHourS.setText(vcsettingdata.clrHourS.toString())
        etClrHourE.setText(vcsettingdata.clrHourE.toString())


    }


    /**
     * Fills the header from userInfo and every editable widget from the given data; setting
     * isChecked here fires an attached switch listener only when the state actually changes.
     */
    private fun updateUIWithVcsettingData(vcsettingdata: Vcsettingdata) {
        tvPlCode.text = "${userInfo.plname}(${userInfo.pl})"
        tvCswVer.text = userInfo.cswver
        tvAppVer.text = userInfo.ver
        // Only the public IP and its update time fall back to a placeholder when null; the other
        // header values are assigned as they are.
        tvPublicIp.text = userInfo.pip ?: "정보 없음"
        tvPublicIpUpdate.text = userInfo.pip_updated_at ?: "정보 없음"
        tvRecordDate.text = userInfo.user_rdate

        etValveCount.setText(vcsettingdata.nov.toString())
        etIrrigationCount.setText(vcsettingdata.rCount.toString())
        // tank?.toString() yields null for a missing tank and a TextView shows null text as empty,
        // so the box starts blank and a blank box matches a null tank in the diff.
        etTankVolume.setText(vcsettingdata.tank?.toString())
        etHoldTime.setText(vcsettingdata.holdT.toString())

        switchHotIrrigation.isChecked = vcsettingdata.hotCheck == "T"
        switchIceIrrigation.isChecked = vcsettingdata.iceCheck == "T"
        switchDryIrrigation.isChecked = vcsettingdata.dryCheck == "T"
        switchClrIrrigation.isChecked = vcsettingdata.clrCheck == "T"
        updateSwitchText(switchHotIrrigation, "고온 관수", switchHotIrrigation.isChecked)
        updateSwitchText(switchIceIrrigation, "저온 관수", switchIceIrrigation.isChecked)
        updateSwitchText(switchDryIrrigation, "가뭄 관수", switchDryIrrigation.isChecked)
        updateSwitchText(switchClrIrrigation, "착색 관수", switchClrIrrigation.isChecked)


        displayHotIrrigationDetails(vcsettingdata) // 고온 상세 정보 표시
        displayIceIrrigationDetails(vcsettingdata)
        displayDryIrrigationDetails(vcsettingdata)
        displayClrIrrigationDetails(vcsettingdata)




    }

    /**
     * Collects only the differing fields into a map keyed by property name, with "T"/"F" for
     * switches and parsed numbers for text, then appends changed_by. With nothing else in the map
     * it shows a toast and stops; otherwise it shows a confirm dialog, and only that dialog's save
     * button reaches the network.
     */
    private fun saveSettings(onSuccess: () -> Unit = {}) {
        // 문자열을 안전하게 Int로 변환하는 확장 함수
        fun String.toIntOrZero(): Int {
            // Blank or non-numeric text becomes 0, so for the fields parsed this way a cleared box
            // equals a stored 0 and is not sent.
            return this.toIntOrNull() ?: 0
        }

        // Without a baseline there is nothing to diff against, so it returns with no toast or
        // dialog.
        if (currentVcsettingData == null) return

        val changedData = mutableMapOf<String, Any>()

        // A flag is sent only when the switch differs from the stored value; since anything but
        // "T" counts as off, an off switch against a stored "F" adds no entry.
        if (switchHotIrrigation.isChecked != (currentVcsettingData?.hotCheck == "T")) {
            changedData["hotCheck"] = if (switchHotIrrigation.isChecked) "T" else "F"
        }

        if (switchIceIrrigation.isChecked != (currentVcsettingData?.iceCheck == "T")) {
            changedData["iceCheck"] = if (switchIceIrrigation.isChecked) "T" else "F"
        }

        if (switchDryIrrigation.isChecked != (currentVcsettingData?.dryCheck == "T")) {
            changedData["dryCheck"] = if (switchDryIrrigation.isChecked) "T" else "F"
        }

        if (switchClrIrrigation.isChecked != (currentVcsettingData?.clrCheck == "T")) {
            changedData["clrCheck"] = if (switchClrIrrigation.isChecked) "T" else "F"
        }

        // Example: stored nov 4 and typed "6" put nov=6 in the map; typed "abc" parses to 0 and
        // sends 0.
        val newNov = etValveCount.text.toString().toIntOrZero()
        if (currentVcsettingData?.nov != newNov) {
            changedData["nov"] = newNov
        }

        val newRCount = etIrrigationCount.text.toString().toIntOrZero()
        if (currentVcsettingData?.rCount != newRCount) {
            changedData["rCount"] = newRCount
        }

        // Here the raw parse is compared with the stored value: stored tank 500 and a cleared box
        // give null != 500, so tank is sent as 0; a blank box against a null tank matches and
        // sends nothing.
        val newTank = etTankVolume.text.toString().toIntOrNull()
        if (newTank != currentVcsettingData?.tank) {
            changedData["tank"] = newTank ?: 0
        }

        val newHoldT = etHoldTime.text.toString().toIntOrZero()
        if (currentVcsettingData?.holdT != newHoldT) {
            changedData["holdT"] = newHoldT
        }

        // 고온 관련 필드
        val newHotTemp = etHotTemp.text.toString().toFloatOrNull()
        // Floats are compared as parsed numbers, not text: stored 25.5 and typed "25.50" parse
        // equal and add no entry, while a cleared box against a stored value sends 0f.
        if (newHotTemp != currentVcsettingData?.hotTemp) {
            changedData["hotTemp"] = newHotTemp ?: 0f
        }

        val newHot = etHotTime.text.toString().toIntOrZero()
        if (currentVcsettingData?.hot != newHot) {
            changedData["hot"] = newHot
        }

        val newHotMonS = etHotMonthS.text.toString().toIntOrNull()
        if (newHotMonS != currentVcsettingData?.hotMonS) {
            changedData["hotMonS"] = newHotMonS ?: 0
        }

        val newHotMonE = etHotMonthE.text.toString().toIntOrNull()
        if (newHotMonE != currentVcsettingData?.hotMonE) {
            changedData["hotMonE"] = newHotMonE ?: 0
        }

        // 저온 관련 필드
        val newIceTemp = etIceTemp.text.toString().toFloatOrNull()
        if (newIceTemp != currentVcsettingData?.iceTemp) {
            changedData["iceTemp"] = newIceTemp ?: 0f
        }

        val newIce = etIceTime.text.toString().toIntOrZero()
        if (currentVcsettingData?.ice != newIce) {
            changedData["ice"] = newIce
        }

        val newIceMonS = etIceMonthS.text.toString().toIntOrNull()
        if (newIceMonS != currentVcsettingData?.iceMonS) {
            changedData["iceMonS"] = newIceMonS ?: 0
        }

        val newIceMonE = etIceMonthE.text.toString().toIntOrNull()
        if (newIceMonE != currentVcsettingData?.iceMonE) {
            changedData["iceMonE"] = newIceMonE ?: 0
        }

        // 가뭄 관련 필드
        val newDrySoil = etDrySoil.text.toString().toFloatOrNull()
        if (newDrySoil != currentVcsettingData?.drySoil) {
            changedData["drySoil"] = newDrySoil ?: 0f
        }

        val newDry = etDryTime.text.toString().toIntOrZero()
        if (currentVcsettingData?.dry != newDry) {
            changedData["dry"] = newDry
        }

        val newDryMonS = etDryMonthS.text.toString().toIntOrNull()
        if (newDryMonS != currentVcsettingData?.dryMonS) {
            changedData["dryMonS"] = newDryMonS ?: 0
        }

        val newDryMonE = etDryMonthE.text.toString().toIntOrNull()
        if (newDryMonE != currentVcsettingData?.dryMonE) {
            changedData["dryMonE"] = newDryMonE ?: 0
        }

        // 착색 관련 필드
        val newClrUv = etClrUv.text.toString().toFloatOrNull()
        if (newClrUv != currentVcsettingData?.clrUv) {
            changedData["clrUv"] = newClrUv ?: 0f
        }

        val newClr = etClrTime.text.toString().toIntOrZero()
        if (currentVcsettingData?.clr != newClr) {
            changedData["clr"] = newClr
        }

        val newClrMonS = etClrMonthS.text.toString().toIntOrNull()
        if (newClrMonS != currentVcsettingData?.clrMonS) {
            changedData["clrMonS"] = newClrMonS ?: 0
        }

        val newClrMonE = etClrMonthE.text.toString().toIntOrNull()
        if (newClrMonE != currentVcsettingData?.clrMonE) {
            changedData["clrMonE"] = newClrMonE ?: 0
        }

        // The hour window is diffed the same way as the months, with null from a blank or
        // non-numeric box sent as 0.
        val newClrHourS = etClrHourS.text.toString().toIntOrNull()
        if (newClrHourS != currentVcsettingData?.clrHourS) {
            changedData["clrHourS"] = newClrHourS ?: 0
        }

        val newClrHourE = etClrHourE.text.toString().toIntOrNull()
        if (newClrHourE != currentVcsettingData?.clrHourE) {
            changedData["clrHourE"] = newClrHourE ?: 0
        }

        // 사용자 정보 추가 (필수)
        changedData["changed_by"] = userInfo.cell ?: "unknown"

        // By this point the map always holds changed_by, so the size check below treats a size of
        // 1 as no edits, and the dialog and request list and send that key along with the
        // settings.
        Log.d("변경 후 설정", changedData.toString())

        // "changed_by" 외에 변경된 항목이 없으면 저장하지 않음
        if (changedData.size <= 1) {
            Toast.makeText(this, "변경된 항목이 없습니다.", Toast.LENGTH_SHORT).show()
            return
        }

        // One line per map entry in insertion order, old value read from the baseline by
        // reflection, e.g. "nov: 4 → 6"; when a key matches no declared field its old value prints
        // as "?".
        val changeSummary = buildString {
            append("다음 항목이 변경되었습니다.\n\n")
            changedData.forEach { (key, newValue) ->
                val oldValue = currentVcsettingData?.let { getFieldValue(it, key) }
                append("$key: $oldValue → $newValue\n")
            }
        }

        // Cancelling dismisses the dialog and keeps every edit, so the user can adjust and save
        // again.
        AlertDialog.Builder(this)
            .setTitle("변경 내용 확인")
            .setMessage(changeSummary)
            .setPositiveButton("저장") { _, _ ->
                sendChangesToServer(changedData,onSuccess)
            }
            .setNegativeButton("취소", null)
            .show()
    }

    // 변경 전 값을 얻기 위한 헬퍼 함수 (Vcsettingdata의 필드 이름을 문자열로 전달해야 함)
    private fun getFieldValue(vcsettingdata: Vcsettingdata, fieldName: String): Any? {
        // Reflection을 사용하여 필드 값을 얻는 방식입니다.
        // 이 방식은 성능 저하가 있을 수 있으며, 난독화(ProGuard/R8) 설정 시 필드 이름 변경 및 삭제 위험이 있습니다.
        return try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // each map key must equal a field name declared there; a missing name throws
            // NoSuchFieldException and ends as "?".
            val field = vcsettingdata::class.java.getDeclaredField(fieldName)
            // Kotlin property backing fields are private on the JVM, so access must be opened
            // before reading.
            field.isAccessible = true
            field.get(vcsettingdata)
        } catch (e: Exception) {
            "?" // 오류 발생 시 "?" 반환
        }
    }

    /**
     * Retrofit's enqueue runs the request off the main thread and on Android delivers both
     * callbacks on the main thread, so they can show Toasts and finish the activity directly.
     */
    private fun sendChangesToServer(changes: Map<String, Any>, onSuccess: () -> Unit) {
        // 네트워크 요청 시작
        Toast.makeText(this, "설정 저장 중...", Toast.LENGTH_SHORT).show()

        RetrofitClient.instance.updatePartialVcsettingData(userInfo.pl, changes)
            .enqueue(object : Callback<SimpleResponse> {
                override fun onResponse(call: Call<SimpleResponse>, response: Response<SimpleResponse>) {
                    Log.d("응답", "onResponse 호출됨")
                    // errorBody is non-null only for non-2xx replies and string() consumes its
                    // stream, so it can be read once; successful replies log the parsed body's
                    // toString instead.
                    val rawResponse = response.errorBody()?.string() ?: response.body()?.toString() ?: "null"
                    Log.d("응답", rawResponse)

                    // Success needs both a 2xx status and success == true in the body; a 2xx reply
                    // with success false or no body goes to the failure branch.
                    if (response.isSuccessful && response.body()?.success == true) {
                        Log.d("응답", Gson().toJson(response.body()))

                        Toast.makeText(this@EditSettingsActivity, "설정 저장 완료!", Toast.LENGTH_SHORT).show()
                        // RESULT_OK reaches the caller only here; every other way out of this
                        // screen leaves the result cancelled.
                        setResult(RESULT_OK)
                        finish()
                    } else {
                        Log.d("응답", Gson().toJson(response.body()))
                        // The message comes from the body when there is one; for a non-2xx reply
                        // the body is null, so the HTTP code shows instead, e.g. "설정 저장 실패: 500".
                        Log.d("응답","설정 저장 실패: ${response.body()?.message ?: response.code()}")
                        Toast.makeText(this@EditSettingsActivity, "설정 저장 실패: ${response.body()?.message ?: response.code()}",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // Reached for transport errors or a reply that cannot be converted; the screen
                // stays open with the edits so the save can be retried.
                override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                    Log.d("설정 저장 오류","네트워크 오류 발생: ${t.localizedMessage}",t)
                    Toast.makeText(this@EditSettingsActivity, "네트워크 오류: ${t.localizedMessage}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            })

    }

    /**
     * Runs the same 26 comparisons as saveSettings with the same parsing rules but builds no map,
     * returning true if any differs. A field added to the diff needs the same change here and in
     * saveSettings, or the menu title and the save outcome will disagree.
     */
    private fun hasChanges(): Boolean {
        // 문자열을 안전하게 Int로 변환하는 확장 함수
        fun String.toIntOrZero(): Int {
            return this.toIntOrNull() ?: 0
        }

        // No baseline means nothing to compare, reported as no change, which makes the menu action
        // read 취소.
        val current = currentVcsettingData ?: return false

        val checkHotSwitch = switchHotIrrigation.isChecked != (current.hotCheck == "T")
        val checkIceSwitch = switchIceIrrigation.isChecked != (current.iceCheck == "T")
        val checkDrySwitch = switchDryIrrigation.isChecked != (current.dryCheck == "T")
        val checkClrSwitch = switchClrIrrigation.isChecked != (current.clrCheck == "T")

        val checkNov = etValveCount.text.toString().toIntOrZero() != current.nov
        val checkRCount = etIrrigationCount.text.toString().toIntOrZero() != current.rCount

        val checkTank = etTankVolume.text.toString().toIntOrNull() != current.tank  // null 허용 처리

        val checkHoldT = etHoldTime.text.toString().toIntOrZero() != current.holdT


        val checkHotTemp = etHotTemp.text.toString().toFloatOrNull() != current.hotTemp
        val checkHot = etHotTime.text.toString().toIntOrZero() != current.hot
        val checkHotMonS = etHotMonthS.text.toString().toIntOrNull() != current.hotMonS
        val checkHotMonE = etHotMonthE.text.toString().toIntOrNull() != current.hotMonE

        val checkIceTemp = etIceTemp.text.toString().toFloatOrNull() != current.iceTemp
        val checkIce = etIceTime.text.toString().toIntOrZero() != current.ice
        val checkIceMonS = etIceMonthS.text.toString().toIntOrNull() != current.iceMonS
        val checkIceMonE = etIceMonthE.text.toString().toIntOrNull() != current.iceMonE

        val checkDrySoil = etDrySoil.text.toString().toFloatOrNull() != current.drySoil
        val checkDry = etDryTime.text.toString().toIntOrZero() != current.dry
        val checkDryMonS = etDryMonthS.text.toString().toIntOrNull() != current.dryMonS
        val checkDryMonE = etDryMonthE.text.toString().toIntOrNull() != current.dryMonE

        val checkClrUv = etClrUv.text.toString().toFloatOrNull() != current.clrUv
        val checkClr = etClrTime.text.toString().toIntOrZero() != current.clr
        val checkClrMonS = etClrMonthS.text.toString().toIntOrNull() != current.clrMonS
        val checkClrMonE = etClrMonthE.text.toString().toIntOrNull() != current.clrMonE
        val checkClrHourS = etClrHourS.text.toString().toIntOrNull() != current.clrHourS
        val checkClrHourE = etClrHourE.text.toString().toIntOrNull() != current.clrHourE

        return listOf(
            checkHotSwitch, checkIceSwitch, checkDrySwitch, checkClrSwitch,
            checkNov, checkRCount, checkTank, checkHoldT,
            checkHotTemp, checkHot, checkHotMonS, checkHotMonE,
            checkIceTemp, checkIce, checkIceMonS, checkIceMonE,
            checkDrySoil, checkDry, checkDryMonS, checkDryMonE,
            checkClrUv, checkClr, checkClrMonS, checkClrMonE,
            checkClrHourS, checkClrHourE
        ).any { it } // 모든 항목 중 하나라도 변경되면 true 반환
    }


    private fun setupTextWatchers() {
        // SettingTextWatcher colours the field red when its parsed number differs from the original
        // value, as saveSettings compares them: stored 3 against typed "03" stays black. A null
        // original always counts as changed, so any text, even blank, shows red.
        fun addWatcher(et: EditText, original: () -> Any?) {
            // Passing a function rather than the value matters: when this runs,
            // currentVcsettingData is still null, and only a later call of the lambda can see the
            // baseline.
            et.addTextChangedListener(SettingTextWatcher(original, et, this))
        }

        // 기본값들
        addWatcher(etValveCount) { currentVcsettingData?.nov }
        addWatcher(etIrrigationCount) { currentVcsettingData?.rCount }
        addWatcher(etTankVolume) { currentVcsettingData?.tank }
        addWatcher(etHoldTime) { currentVcsettingData?.holdT }

        // 고온
        addWatcher(etHotTemp) { currentVcsettingData?.hotTemp }
        addWatcher(etHotTime) { currentVcsettingData?.hot }
        addWatcher(etHotMonthS) { currentVcsettingData?.hotMonS }
        addWatcher(etHotMonthE) { currentVcsettingData?.hotMonE }

        // 저온
        addWatcher(etIceTemp) { currentVcsettingData?.iceTemp }
        addWatcher(etIceTime) { currentVcsettingData?.ice }
        addWatcher(etIceMonthS) { currentVcsettingData?.iceMonS }
        addWatcher(etIceMonthE) { currentVcsettingData?.iceMonE }

        // 가뭄
        addWatcher(etDrySoil) { currentVcsettingData?.drySoil }
        addWatcher(etDryTime) { currentVcsettingData?.dry }
        addWatcher(etDryMonthS) { currentVcsettingData?.dryMonS }
        addWatcher(etDryMonthE) { currentVcsettingData?.dryMonE }

        // 착색
        addWatcher(etClrUv) { currentVcsettingData?.clrUv }
        addWatcher(etClrTime) { currentVcsettingData?.clr }
        addWatcher(etClrMonthS) { currentVcsettingData?.clrMonS }
        addWatcher(etClrMonthE) { currentVcsettingData?.clrMonE }
        addWatcher(etClrHourS) { currentVcsettingData?.clrHourS }
        addWatcher(etClrHourE) { currentVcsettingData?.clrHourE }

    }

    /**
     * Recomputes the diff and requests a menu rebuild so onCreateOptionsMenu can relabel the
     * action; the switch listeners call it after each toggle, and each watcher is handed this
     * activity.
     */
    fun onSettingChanged() {
        isModified = hasChanges()
        invalidateOptionsMenu() // 메뉴 갱신 요청
    }

    /**
     * Runs again after each invalidateOptionsMenu; the one action reads 저장 when hasChanges finds a
     * difference and 취소 otherwise, and a null menu simply skips the relabel.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_edit_settings, menu)
        val saveMenuItem = menu?.findItem(R.id.action_save_or_cancel)
        if (hasChanges()) {
            saveMenuItem?.title = "저장"
        } else {
            saveMenuItem?.title = "취소"
        }
        return true
    }
    // Toolbar 메뉴 및 Back 버튼 처리
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes without setting a result, so the caller sees the default
            // cancelled result and unsaved edits are dropped without a prompt.
            android.R.id.home -> {
                finish() // 액티비티 종료
                return true
            }
            R.id.action_save_or_cancel -> {
                // hasChanges is checked again at tap time rather than relying on the title; with
                // changes the confirm dialog opens and the screen closes after a server success,
                // otherwise it closes at once.
                if (hasChanges()) {
                    saveSettings {
                        finish()
                    }
                } else {
                    finish()
                }
                return true

            }
        }
        return super.onOptionsItemSelected(item)
    }
    // 시스템 뒤로가기 버튼 처리
    override fun onBackPressed() {
        // Sets the cancelled result explicitly before the default back handling finishes the
        // activity, dropping any unsaved edits.
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }
}
