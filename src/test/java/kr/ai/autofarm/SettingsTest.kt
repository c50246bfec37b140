/*
 * Robolectric tests of SettingsActivity, which shows the vcsetting reply for the user's PL, and
 * EditSettingsActivity, which PATCHes only the fields that changed. openSettings queues the reply
 * and waits until the irrigation count text appears, which shows the reply was applied. openEditor
 * passes SETTINGS as an extra, so editor tests send no read request. Saving goes through a
 * confirmation dialog, and the tests count recorded requests before and after it.
 */
package kr.ai.autofarm

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.gson.Gson
import kr.ai.autofarm.model.SimpleResponse
import kr.ai.autofarm.model.VcsettingDataResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val server = TestServer()

    private fun openSettings(): SettingsActivity {
        server.reply("vcsetting", VcsettingDataResponse(true, null, listOf(SETTINGS)))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent().putExtra("user", USER)).setup().get()
        // Waits on a field filled from the reply; checking earlier would see the layout's
        // defaults.
        waitUntil { activity.findViewById<TextView>(R.id.tv_irrigation_count).text == "3회" }
        return activity
    }

    private fun openEditor() = Robolectric.buildActivity(
        EditSettingsActivity::class.java,
        Intent().putExtra("user", USER).putExtra("vcsettingdata", SETTINGS)
    ).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    @Test fun settingsLoadForTheUsersPl() {
        val activity = openSettings()
        assertEquals("/vcsetting?pl=PL001", server.requests.single().path)
        // Farm name and PL code with no space before the bracket, unlike the dashboard's title.
        assertEquals("사과농장(PL001)", activity.text(R.id.tv_pl_code))
        assertEquals("2026-12-01 09:00:00", activity.text(R.id.tv_public_ip_update_date))
        assertEquals("10분", activity.text(R.id.tv_hold_time))
        assertEquals("500L", activity.text(R.id.tv_tank_volume))
        // The hot switch is on and shows its details. Ice is off, so its details are gone, yet its
        // temperature text is still filled in.
        assertTrue(activity.findViewById<MaterialSwitch>(R.id.switch_hot_irrigation).isChecked)
        assertEquals("고온 관수 (설정됨)", activity.text(R.id.switch_hot_irrigation))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_hot_irrigation_details).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_ice_irrigation_details).visibility)
        assertEquals("30.0°C", activity.text(R.id.tv_hot_temp))
        assertEquals("-2.5°C", activity.text(R.id.tv_ice_temp))
        assertEquals("14", activity.text(R.id.tv_clr_hour_e))
    }

    @Test fun sevenQuickTapsOpenEditorAndSavedChangesReload() {
        val activity = openSettings()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Six taps open nothing; the seventh opens the editor for a result. All taps happen
        // without advancing the looper clock.
        repeat(6) { toolbar.performClick() }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        toolbar.performClick()
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(EditSettingsActivity::class.java.name, intent.component!!.className)
        assertEquals(USER, intent.getSerializableExtra("user"))
        assertEquals(SETTINGS, intent.getSerializableExtra("vcsettingdata"))

        // RESULT_OK makes the settings screen show the saved toast and fetch vcsetting again,
        // making two requests in all.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
        assertEquals("설정이 저장되었습니다.", ShadowToast.getTextOfLatestToast())
        waitUntil { server.requests("vcsetting").size == 2 }
    }

    @Test fun changedFieldTurnsRedAndBack() {
        val field = openEditor().field(R.id.et_valve_count)
        assertEquals(Color.BLACK, field.currentTextColor)
        // Any value that differs from the original turns red. 04 turns black again, so the
        // comparison is by value rather than by text.
        field.setText("9")
        assertEquals(Color.RED, field.currentTextColor)
        field.setText("04")
        assertEquals(Color.BLACK, field.currentTextColor)
    }

    @Test fun saveSendsOnlyChangedFieldsAfterConfirmation() {
        server.reply("vcsetting/PL001", SimpleResponse(true))
        val editor = openEditor()
        editor.field(R.id.et_valve_count).setText("9")
        editor.field(R.id.et_hot_temp).setText("31.5")
        editor.findViewById<MaterialSwitch>(R.id.switch_ice_irrigation).isChecked = true
        editor.findViewById<View>(R.id.btn_save_settings).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Nothing is sent before the dialog's positive button is pressed.
        assertTrue(server.requests.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { editor.isFinishing }
        val request = server.requests.single()
        assertEquals("PATCH /vcsetting/PL001", "${request.method} ${request.path}")
        // The body holds only the three changed fields plus changed_by. Gson reads JSON numbers
        // back as Double, hence 9.0 and 31.5, and the switch is sent as T.
        assertEquals(
            mapOf("iceCheck" to "T", "nov" to 9.0, "hotTemp" to 31.5, "changed_by" to USER.cell),
            Gson().fromJson(request.body.readUtf8(), Map::class.java)
        )
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
    }

    @Test fun saveWithoutChangesOrRefusedSaveStays() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.btn_save_settings).performClick()
        // With no changes, save shows a toast and opens no dialog.
        assertEquals("변경된 항목이 없습니다.", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())

        server.reply("vcsetting/PL001", SimpleResponse(false, "제어기 응답 없음"))
        editor.field(R.id.et_hold_time).setText("12")
        editor.findViewById<View>(R.id.btn_save_settings).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A refused save shows the server's message after a fixed prefix and keeps the editor
        // open.
        waitUntil { ShadowToast.getTextOfLatestToast() == "설정 저장 실패: 제어기 응답 없음" }
        assertFalse(editor.isFinishing)

        // Setting hold time back to its original value leaves nothing changed, so the menu item
        // closes the editor without sending; only the refused PATCH was ever recorded.
        editor.field(R.id.et_hold_time).setText("10")
        shadowOf(editor).clickMenuItem(R.id.action_save_or_cancel)
        assertTrue(editor.isFinishing)
        assertEquals(1, server.requests.size)
    }
}
