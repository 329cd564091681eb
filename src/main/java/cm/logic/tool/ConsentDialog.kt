/*
 * Shows yes/no consent dialogs built on a shared layout. ConsentDialog fills the title, the linked
 * text and the buttons, and passes the answer to a callback. PolicyDialog records the policy
 * agreement before its caller hears yes, while PermissionDialog only forwards the answer.
 */
package cm.logic.tool

import android.app.Activity
import android.app.Dialog
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import cm.lib.utils.UtilsPermissions
import cm.logic.R

/**
 * A title, the given text (its links work) and disagree / agree buttons; an answer closes it.
 */
open class ConsentDialog(
    activity: Activity,
    private val titleId: Int,
    private val content: CharSequence,
    private val onAnswer: (agree: Boolean) -> Unit,
) : Dialog(activity) {

    /**
     * This takes two flags, so it overloads the platform show() rather than replacing it. It
     * builds the views on each call and then calls the platform show().
     */
    fun show(cancelable: Boolean, canceledOnTouchOutside: Boolean) {
        setContentView(R.layout.dialog_consent)
        findViewById<TextView>(R.id.tv_title)?.setText(titleId)
        findViewById<TextView>(R.id.tv_content)?.apply {
            text = content
            // Without a link movement method, clickable spans in the content do not react to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        findViewById<View>(R.id.btn_disagree)?.setOnClickListener { answer(false) }
        findViewById<View>(R.id.btn_agree)?.setOnClickListener { answer(true) }
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        show()
    }

    /**
     * The dialog is dismissed before onAnswer runs, so the callback can open the next dialog or
     * page. A cancel by back press or an outside touch closes the dialog without calling onAnswer.
     */
    private fun answer(agree: Boolean) {
        dismiss()
        onAnswer(agree)
    }
}

/**
 * The privacy policy; agreeing records the user's consent.
 */
class PolicyDialog(activity: Activity, content: CharSequence, callback: Callback) :
    ConsentDialog(activity, R.string.policy_title, content, { agree ->
        if (agree) {
            // The agreement is stored before onAgree runs, so the callback already sees the policy
            // as agreed.
            UtilsPermissions.setUserAgreePolicy()
            callback.onAgree()
        } else {
            callback.onDisagree()
        }
    }) {

    interface Callback {
        fun onDisagree()
        fun onAgree()
    }
}

/**
 * Why the app asks for its permissions.
 */
class PermissionDialog(activity: Activity, content: CharSequence, callback: Callback) :
    ConsentDialog(activity, R.string.permission_title, content, { agree ->
        if (agree) callback.onAgree() else callback.onDisagree()
    }) {

    interface Callback {
        fun onDisagree()
        fun onAgree()
    }
}
