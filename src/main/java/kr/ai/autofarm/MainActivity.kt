/*
 * Shows the login form and, when a phone and password were kept from an earlier success, logs in
 * with them at start without waiting for the button. Both paths go through login, which posts the
 * pair through the shared Retrofit service; its callback runs on the main thread, so it can touch
 * views and start the next screen directly. Only a reply that is successful, sets success and
 * carries both user and data counts as a login. Then the pair is written to the "login"
 * preferences, both objects go to DashboardActivity as extras, and this activity finishes.
 */
package kr.ai.autofarm

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import kr.ai.autofarm.model.ServerResponse
import kr.ai.autofarm.network.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    private lateinit var editPhone: EditText
    private lateinit var editPassword: EditText
    private lateinit var btnLogin: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        editPhone = findViewById(R.id.editPhone)
        editPassword = findViewById(R.id.editPassword)
        btnLogin = findViewById(R.id.btnLogin)

        btnLogin.setOnClickListener {
            // The phone is trimmed but the password is not, so spaces around a password are sent
            // as typed.
            val phone = editPhone.text.toString().trim()
            val password = editPassword.text.toString()
            // An empty field sends nothing to the server.
            if (phone.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "전화번호와 비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            login(phone, password)
        }

        // 저장된 로그인 정보가 있으면 자동 로그인. Every logout clears "login", so after one the
        // screen waits for input.
        val prefs = getSharedPreferences("login", MODE_PRIVATE)
        val savedPhone = prefs.getString("phone", null)
        val savedPassword = prefs.getString("password", null)
        // Both values must be there; either one alone leaves the form waiting. The saved login
        // starts after the button listener is set, and its reply is posted to the main looper, so
        // it arrives only after onCreate returns.
        if (savedPhone != null && savedPassword != null) {
            login(savedPhone, savedPassword)
        }
    }

    /**
     * On success the login is kept and the dashboard gets the user and the latest sensor data
     * from the reply. A refused login or a network error shows a toast and the screen stays.
     */
    private fun login(phone: String, password: String) {
        RetrofitClient.getInstance().login(phone, password).enqueue(object : Callback<ServerResponse> {
            override fun onResponse(call: Call<ServerResponse>, response: Response<ServerResponse>) {
                val body = response.body()
                // A missing body, as on an HTTP error, fails the success check like a refusal. A
                // reply without user or data is also shown as a failure rather than opening the
                // dashboard with nothing.
                if (response.isSuccessful && body?.success == true && body.user != null && body.data != null) {
                    // Saved only after the server accepts the pair, so a refused password is never
                    // kept. A refused automatic login leaves the old values in place.
                    getSharedPreferences("login", MODE_PRIVATE).edit {
                        putString("phone", phone)
                        putString("password", password)
                    }
                    val intent = Intent(this@MainActivity, DashboardActivity::class.java)
                    intent.putExtra("user", body.user)
                    intent.putExtra("data", body.data)
                    startActivity(intent)
                    // Finishing removes the login form from the back stack, so back from the
                    // dashboard does not return here.
                    finish()
                } else {
                    Log.e("Login", "로그인 실패: ${response.code()} ${body?.message}")
                    // The server's message is shown when there is one; an HTTP error with no
                    // parsed body falls back to the generic text, and the code in the log tells
                    // the two cases apart.
                    Toast.makeText(this@MainActivity, body?.message ?: "로그인 실패", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<ServerResponse>, t: Throwable) {
                Log.e("Login", "네트워크 실패", t)
                // Retrofit routes no connection, timeouts and a body Gson cannot parse here, so
                // the user sees the exception's own message.
                Toast.makeText(this@MainActivity, "❌ 네트워크 오류: ${t.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
