/*
 * A box whose value, of any type or null, is written and read across threads through a volatile
 * field.
 */
package holder

class ValueHolder(@Volatile var value: Any?)
