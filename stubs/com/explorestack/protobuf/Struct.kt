// Stand-ins for protobuf's Struct and Value: a map of values, a value that may hold a string.
package com.explorestack.protobuf

class Struct(val fieldsMap: Map<String, Value> = emptyMap())

/**
 * Protobuf's Value never gives a null string; here it may.
 */
class Value(val stringValue: String?) {
    fun hasStringValue() = stringValue != null
}
