// Stand-in for the splash screen installer from API 31 (z.b_2 under its shrunk name).
package z

import android.app.Activity

import r2.y_2

class b_2(activity: Activity) : y_2(activity)
