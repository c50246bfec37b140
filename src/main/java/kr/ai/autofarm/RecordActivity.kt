/*
 * Lists the irrigation log for the user handed over in the "user" extra. onCreate sets up the
 * toolbar with an up arrow, checks the extra, then asks the server for the logs of userInfo.pl.
 * The list has no adapter until that reply arrives; a good reply sets a new IrrigationLogAdapter.
 * A missing extra closes the screen before any request is made.
 */
package kr.ai.autofarm

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kr.ai.autofarm.model.IrrigationLogResponse
import kr.ai.autofarm.model.UserInfo
import kr.ai.autofarm.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecordActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var userInfo: UserInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "관수 기록"
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // 뒤로 가기 버튼 표시
        supportActionBar?.setHomeButtonEnabled(true)

        // 인텐트로 사용자 정보 받기
        val user = intent.getSerializableExtra("user") as? UserInfo
        // as? turns both a missing extra and one of another type into null, so either case closes
        // the screen. Returning here keeps the lateinit userInfo from being read while unset.
        if (user == null) {
            Toast.makeText(this, "사용자 정보가 없습니다.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        userInfo = user

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)

        fetchIrrigationLogs(userInfo.pl)
    }

    private fun fetchIrrigationLogs(pl: String) {
        RetrofitClient.getInstance().getIrrigationLogs(pl).enqueue(object : Callback<IrrigationLogResponse> {
            // A reply with success true but no logs shows an empty list.
            override fun onResponse(call: Call<IrrigationLogResponse>, response: Response<IrrigationLogResponse>) {
                val body = response.body()
                // success alone is not enough: the HTTP status must also be successful, and a null
                // body, as on a 500, takes the error branch.
                if (response.isSuccessful && body != null && body.success) {
                    recyclerView.adapter = IrrigationLogAdapter(body.logs ?: emptyList())
                } else {
                    Log.e("Record", "응답 실패 or success=false: ${response.code()}")
                    // The fixed text is used when the reply has no message; the list keeps no
                    // adapter, so it stays blank.
                    Toast.makeText(this@RecordActivity, body?.message ?: "❗ 관수 기록 조회 실패", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<IrrigationLogResponse>, t: Throwable) {
                Toast.makeText(this@RecordActivity, "❌ 네트워크 오류: ${t.localizedMessage}", Toast.LENGTH_SHORT).show()
                Log.e("Record", "네트워크 실패", t)
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes through the back dispatcher, so it acts like the system back
            // button and closes this screen; returning true marks the click handled.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
