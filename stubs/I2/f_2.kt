// Stand-in for a shrunk text renderer in I2: keeps the typeface it is given.
package I2

import android.graphics.Typeface

class f_2 {
    var typeface: Typeface? = null
        private set

    fun o(typeface: Typeface) {
        this.typeface = typeface
    }
}
