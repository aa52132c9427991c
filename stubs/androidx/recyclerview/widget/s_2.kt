// Stand-in for the media player's playback info update under its shrunk name (s_2 in androidx.recyclerview.widget).
package androidx.recyclerview.widget

/** [c] acknowledged operations, [d] whether it carries discontinuity reason [e], [f] the new playback info. */
class s_2(@JvmField val c: Int, @JvmField val d: Boolean, @JvmField val e: Int, @JvmField val f: Any?)
