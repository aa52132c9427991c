/*
 * Maps init-response events onto local types by exact, case-sensitive name; if two events share a
 * type, the later one's value wins.
 */
package utils

import io.bidmachine.TrackEventType
import io.bidmachine.protobuf.InitResponse

object MapUtils {

    /** Puts each event of a type the SDK tracks into [map]; other types are skipped. */
    @JvmStatic
    fun fill(map: MutableMap<TrackEventType, Int>, events: List<InitResponse.Event>) {
        for (event in events) {
            val type = TrackEventType.entries.firstOrNull { it.name == event.type } ?: continue
            map[type] = event.value
        }
    }
}
