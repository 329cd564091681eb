/*
 * Robolectric tests of UtilsPermission.requestPermission run from a MainActivity. They cover
 * immediate answers for earlier denials or held permissions, the policy and permission dialogs and
 * their answers, and the system prompt and its result. They also cover the stored per-function
 * denial and the settings page that opens after a denial. Each result is recorded in results as
 * "granted denied".
 */
package cm.largeboard

import android.Manifest.permission.READ_PHONE_STATE
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import cm.largeboard.main.MainActivity
import cm.lib.utils.UtilsPermissions
import cm.logic.ModuleFactory
import cm.logic.R
import cm.logic.core.config.intf.IConfigMgr
import cm.logic.utils.UtilsPermission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test sets up its own MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val results = ArrayList<String>()
    private val tip = app.getString(R.string.toast_permission_tip)

    @Before
    fun noDialogShowing() {
        // The flag lives on UtilsPermission rather than in this instance, so it is cleared before
        // each test to let the first request open its dialog.
        UtilsPermission.isPermissionDialogShowing = false
    }

    /**
     * Each call asks for READ_PHONE_STATE for a function name, "camera" by default, and records a
     * result such as "false [android.permission.READ_PHONE_STATE]".
     */
    private fun request(function: String = "camera") = UtilsPermission.requestPermission(
        activity, SpannableString("policy"), SpannableString("permission"), function,
        permissions = listOf(READ_PHONE_STATE),
    ) { granted, _, denied -> results.add("$granted $denied") }

    private fun answer(agree: Boolean) =
        ShadowDialog.getLatestDialog().findViewById<View>(if (agree) R.id.btn_agree else R.id.btn_disagree)!!.performClick()

    @Test
    fun grantedOrDeniedBeforeAnswersAtOnce() {
        // A stored denial for the function makes the request answer false at once and show the tip
        // toast, with no dialog.
        UtilsPermission.setFunctionPermissionDeniedState("camera", true)
        request()
        assertEquals(listOf("false [$READ_PHONE_STATE]"), results)
        assertEquals(tip, ShadowToast.getTextOfLatestToast())
        // PolicyConfig reads the config on each call, so this change to the live object takes
        // effect at once.
        ModuleFactory.getInstance().createInstance(IConfigMgr::class.java).getConfig()!!
            .getJSONObject("policy").put("always_request_permission", true)
        assertTrue(UtilsPermission.canRequestPermission("camera"))
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        assertTrue(UtilsPermission.hasAllPermission(listOf(READ_PHONE_STATE)))
        request()
        assertEquals("true []", results.last())
        // No dialog appeared in this test: the earlier denial and the granted permission were both
        // answered directly.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun disagreeingWithTheExplanationStoresTheDenial() {
        request()
        answer(agree = false)
        assertEquals(listOf("false [$READ_PHONE_STATE]"), results)
        assertTrue(UtilsPermission.isFunctionPermissionDeniedBefore("camera"))
        // Denials are stored per function name, so an empty name reports none.
        assertFalse(UtilsPermission.isFunctionPermissionDeniedBefore(""))
        assertFalse(UtilsPermission.canRequestPermission("camera"))
    }

    @Test
    fun agreeingAsksTheSystemThenTellsTheListenerBeforeTheCaller() {
        UtilsPermission.setPermissionListener { granted, _, _ -> results.add("listener $granted") }
        request()
        val policyTitle = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title)!!.text
        assertEquals(app.getString(R.string.policy_title), policyTitle)
        // A second request while the first dialog is showing opens no dialog and adds no result.
        request("other")
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        answer(agree = true)
        shadowOf(app).grantPermissions(READ_PHONE_STATE)
        val prompt = shadowOf(activity).lastRequestedPermission
        // Result code 0 is PERMISSION_GRANTED. The expected list shows the listener is told before
        // the caller.
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(0))
        assertEquals(listOf("listener true", "true []"), results)
        assertTrue(logged("\"action\":\"get\"") && logged("\"source\":\"camera\"") && logged("policy agree"))
        // Resets the listener to a no-op so later tests do not record through it.
        UtilsPermission.setPermissionListener { _, _, _ -> }
    }

    @Test
    fun afterAConsentAndADenialTheSettingsPageOpens() {
        // With the policy already agreed, the permission dialog comes first instead of the policy
        // dialog.
        UtilsPermissions.setUserAgreePolicy()
        request()
        assertEquals(app.getString(R.string.permission_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_title)!!.text)
        answer(agree = true)
        val prompt = shadowOf(activity).lastRequestedPermission
        // Result code -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(-1))
        assertEquals(listOf("false [$READ_PHONE_STATE]"), results)
        // Clearing the stored denial lets the next request reach its dialog. Agreeing then opens
        // the app's settings page instead of the system prompt.
        UtilsPermission.setFunctionPermissionDeniedState("camera", false)
        request()
        answer(agree = true)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }
}
