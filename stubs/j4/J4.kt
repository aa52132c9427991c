// Stand-ins for shrunk helpers in j4: SharedPreferences longs and an executor wrapper.
package j4

import android.content.SharedPreferences

import java.util.concurrent.Executor

object p_2 {
    @JvmStatic
    fun C(preferences: SharedPreferences, key: String, default: Long): Long = preferences.getLong(key, default)

    @JvmStatic
    fun J(preferences: SharedPreferences, key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }
}

/** Hands tasks on to [a]. */
class d_2(private val a: Executor) {
    fun execute(task: Any?) {
        a.execute(task as Runnable)
    }
}
