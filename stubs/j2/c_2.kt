// Stand-in for a shrunk helper in j2: the app's audio manager and the SDK's SharedPreferences.
package j2

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager

object c_2 {
    @JvmField
    var b: AudioManager? = null

    @JvmStatic
    fun a(context: Context): SharedPreferences = context.getSharedPreferences("bidmachine_app", Context.MODE_PRIVATE)
}
