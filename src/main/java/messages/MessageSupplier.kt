/*
 * On each call, returns a fixed text picked by index from a private table; an id outside the table
 * throws.
 */
package messages

/** A log message, built only when it is printed. */
class MessageSupplier(private val id: Int) : () -> String {
    override fun invoke(): String = MESSAGES[id]

    private companion object {
        val MESSAGES = arrayOf("", "Storage is not set, IAB values are not read")
    }
}
