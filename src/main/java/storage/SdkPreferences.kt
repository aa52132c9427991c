/*
 * All SDK values share one private file named bidmachine, looked up by name on every call.
 */
package storage

import android.content.Context
import android.content.SharedPreferences

object SdkPreferences {
    @JvmStatic
    fun get(context: Context): SharedPreferences = context.getSharedPreferences("bidmachine", Context.MODE_PRIVATE)
}
