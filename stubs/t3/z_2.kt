// Stand-in for a shrunk image target in t3: keeps the bitmap it is given.
package t3

import android.graphics.Bitmap

class z_2 {
    var bitmap: Bitmap? = null
        private set

    companion object {
        @JvmStatic
        fun a(target: z_2, bitmap: Bitmap) {
            target.bitmap = bitmap
        }
    }
}
