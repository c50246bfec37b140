/*
 * Screen that shows a user's orchard details fetched from the server. onCreate needs a UserInfo
 * passed as the "user" serializable extra; without it, the screen shows a toast and closes before
 * any list setup. With it, the user's pl code is sent through RetrofitClient. A successful reply
 * whose success flag is true and whose pldata is non-null becomes label-value rows, merged with
 * version and date fields from the same UserInfo. The options menu offers back navigation and a
 * logout that clears the "login" preferences and restarts MainActivity in a fresh task.
 */
package kr.ai.autofarm

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.ai.autofarm.model.LabelValueItem
import kr.ai.autofarm.model.Pldata
import kr.ai.autofarm.model.PldataResponse
import kr.ai.autofarm.model.UserInfo
import kr.ai.autofarm.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyPageActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in onCreate before the request starts. showPldata reads it later, so it must be set
     * before fetchPldata is called.
     */
    private lateinit var userInfo: UserInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_page)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "사용자 및 과수원 정보"
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 뒤로 가기 버튼 표시
        supportActionBar?.setHomeButtonEnabled(true)      // 뒤로 가기 버튼 활성화




        // 인텐트로 사용자 정보 받기
        val user = intent.getSerializableExtra("user") as? UserInfo
        // The safe cast gives null both when the extra is missing and when it is not a UserInfo.
        // The return stops onCreate, so recyclerView and userInfo stay unset.
        if (user == null) {
            Toast.makeText(this, "사용자 정보가 없습니다.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        userInfo = user

        recyclerView = findViewById(R.id.recyclerView)
        // No adapter is attached until data arrives, so the list starts empty.
        recyclerView.layoutManager = LinearLayoutManager(this)

        fetchPldata(userInfo.pl)
    }

    /**
     * Runs the request asynchronously. Retrofit on Android delivers callbacks on the main thread,
     * so they can show toasts and set the adapter directly.
     */
    private fun fetchPldata(pl: String) {
        val call = RetrofitClient.getInstance().getPldata(pl)
        call.enqueue(object : Callback<PldataResponse> {
            override fun onResponse(call: Call<PldataResponse>, response: Response<PldataResponse>) {
                // 로그 찍기 - 응답 상태, 성공 여부
                Log.d("MyPage", "서버 응답 상태: ${response.code()}, 성공 여부: ${response.isSuccessful}")
                val body = response.body()
                Log.d("MyPage", "응답 본문: $body")

                // All three checks must hold; an HTTP 200 whose body has success false goes to the
                // failure branch below.
                if (response.isSuccessful && body != null && body.success) {
                    val pldata = body.pldata
                    if (pldata != null) {
                        showPldata(pldata)  // pldata 화면에 보여주기
                    } else {
                        Toast.makeText(this@MyPageActivity, "❗ pldata 정보 없음", Toast.LENGTH_SHORT).show()
                        Log.e("MyPage", "pldata 필드가 null")
                    }
                } else {
                    Toast.makeText(this@MyPageActivity, "❗ 과수원 정보 조회 실패", Toast.LENGTH_SHORT).show()
                    Log.e("MyPage", "응답 실패 or success=false")

                    // 에러 메시지 출력
                    val errorMsg = response.errorBody()?.string()
                    Log.e("MyPage", "에러 바디: $errorMsg")
                }
            }

            // Called for transport errors such as a lost connection, not for HTTP error codes,
            // which arrive in onResponse.
            override fun onFailure(call: Call<PldataResponse>, t: Throwable) {
                Toast.makeText(this@MyPageActivity, "❌ 네트워크 오류: ${t.localizedMessage}", Toast.LENGTH_SHORT).show()
                Log.e("MyPage", "네트워크 실패", t)
            }
        })
    }


    /**
     * Builds twenty rows in display order. The last three come from userInfo instead of the server
     * reply, and the new adapter replaces any earlier one.
     */
    private fun showPldata(pldata: Pldata) {
        val items = listOf(
            LabelValueItem("PL 코드", pldata.pl),
            LabelValueItem("과수원명", pldata.plname),
            LabelValueItem("과수원주", pldata.plowner),
            LabelValueItem("전화번호", pldata.cell),
            LabelValueItem("경작자명", pldata.plowner),
            LabelValueItem("경작면적", pldata.plsize),
            LabelValueItem("식재품종", pldata.stype),
            LabelValueItem("식재수량", pldata.tof),
            LabelValueItem("식 재 년", pldata.yoc),
            LabelValueItem("공급원수", pldata.ws),
            LabelValueItem("관수탱크", pldata.it),
            LabelValueItem("관수시설", pldata.ir),
            LabelValueItem("주   소", pldata.pladdr),
            LabelValueItem("위   도", pldata.pllat),
            LabelValueItem("경   도", pldata.pllon),
            LabelValueItem("공인 IP", pldata.pip),
            LabelValueItem("공인IP update", pldata.pip_updated_at),
            LabelValueItem("관수제어 버전", userInfo.cswver),
            LabelValueItem("관수제어 VC버전", userInfo.ver),
            LabelValueItem("등록일", userInfo.user_rdate)

        )
        recyclerView.adapter = LabelValueAdapter(items)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.dashboard_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> {

                onBackPressedDispatcher.onBackPressed()
                return true
            }

            R.id.action_logout -> {
                // Removing every key in the "login" preferences file logs the user out; the ktx
                // edit block applies the change without blocking.
                val pref = getSharedPreferences("login", MODE_PRIVATE)
                pref.edit {
                    clear()
                }

                val intent = Intent(this, MainActivity::class.java)
                // Using CLEAR_TASK together with NEW_TASK removes every activity in the current
                // task, so Back cannot return to this screen after logout.
                intent.flags = (
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                startActivity(intent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
