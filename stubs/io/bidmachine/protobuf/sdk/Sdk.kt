// Stand-ins for the ad SDK's protobuf messages of its analytics configuration.
package io.bidmachine.protobuf.sdk

enum class RestrictionMode { RESTRICTION_MODE_UNSPECIFIED, RESTRICTION_MODE_GDPR, RESTRICTION_MODE_CCPA, RESTRICTION_MODE_COPPA }

class StringValue(val value: String = "")

class Configuration(
    val monitorsList: List<Monitor.Configuration> = emptyList(),
    val readersList: List<Reader.Configuration> = emptyList(),
    val bpk: StringValue = StringValue(),
)

object Monitor {
    class Configuration(val name: String)
}

object Reader {
    class Configuration(val name: String)
}
