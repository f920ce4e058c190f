// Stand-in for Anko's org.jetbrains.anko helpers (not served by any registry): intents with typed
// extras, starting activities and services, calling, texting, sharing and toasts, as this app uses them.
package org.jetbrains.anko

import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
        AnkoInternals.createIntent(this, T::class.java, params)

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(AnkoInternals.createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

inline fun <reified T : Service> Context.startService(vararg params: Pair<String, Any?>): ComponentName? =
        startService(AnkoInternals.createIntent(this, T::class.java, params))

fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

/** Dials [number] at once (ACTION_CALL); true when the call screen was started. */
fun Context.makeCall(number: String): Boolean = tryStart(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))

/** Opens the messaging app for [number] with [text] filled in; true when it was started. */
fun Context.sendSMS(number: String, text: String = ""): Boolean =
        tryStart(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$number")).putExtra("sms_body", text))

/** Offers [text] to any app that takes plain text, through a chooser; true when it was started. */
fun Context.share(text: String, subject: String = ""): Boolean {
    val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
    return tryStart(Intent.createChooser(send, null))
}

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

private fun Context.tryStart(intent: Intent): Boolean = try {
    startActivity(intent)
    true
} catch (e: Exception) {
    e.printStackTrace()
    false
}
