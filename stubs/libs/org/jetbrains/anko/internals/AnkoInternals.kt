// Stand-in for Anko's org.jetbrains.anko.internals.AnkoInternals (not served by any registry):
// builds an Intent for a class with typed extras, written from this app's callers.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            // Double, Char, Short and array values, which Anko puts with their own typed putExtra,
            // land in the Serializable branch here, and unsupported types throw
            // IllegalArgumentException rather than Anko's AnkoException.
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                is CharSequence -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is List<*> -> if (value.all { it is Parcelable }) {
                    @Suppress("UNCHECKED_CAST")
                    intent.putParcelableArrayListExtra(key, ArrayList(value as List<Parcelable>))
                } else if (value is Serializable) {
                    intent.putExtra(key, value)
                } else {
                    throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
                }
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has unsupported type ${value.javaClass.name}")
            }
        }
        return intent
    }
}
