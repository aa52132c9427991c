/*
 * One nullable script text, volatile so a value set on one thread is seen by all.
 */
package mraid

object MraidAdWrapper {
    /** The MRAID script that the init response brings, put into MRAID ads. */
    @Volatile
    @JvmStatic
    var mraidJs: String? = null
}
