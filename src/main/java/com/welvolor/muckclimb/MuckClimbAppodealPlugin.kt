/*
 * Pairs an engine instance with a static deliverMessage, which passes that plugin's engine and a
 * message text together to Godot.y.
 */
package com.welvolor.muckclimb

import org.godotengine.godot.Godot

/** The game's engine plugin: hands the ad SDKs' messages on to the game running in [godot]. */
class MuckClimbAppodealPlugin(val godot: Godot) {

    companion object {
        @JvmStatic
        fun deliverMessage(plugin: MuckClimbAppodealPlugin, message: String) {
            Godot.y(plugin.godot, message)
        }
    }
}
