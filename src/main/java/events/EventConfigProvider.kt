package events

import holder.ValueHolder

/** Gives the ad events' configuration that the last init response left in [holder]. */
class EventConfigProvider(val holder: ValueHolder)
