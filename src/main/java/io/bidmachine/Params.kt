/*
 * Mostly empty holder types for request and session parameters, plus two single-method interfaces
 * that callers can write as lambdas.
 */
package io.bidmachine

import privacy.Decision
import privacy.IabConsentParams
import privacy.PublisherPrivacySettings

class Publisher

class AppParamsSource

class AppParams(val source: AppParamsSource)

class DeviceConnectionParams

class DeviceParams(val connection: DeviceConnectionParams)

class TargetingParams

class CustomParams

class DataCache

class PriceFloorParams {
    /**
     * A LinkedHashMap keeps floors in the order first added; adding an id again replaces its price
     * but keeps its position.
     */
    val priceFloors = LinkedHashMap<String, Double>()

    /**
     * Returns this, so calls can be chained.
     */
    fun addPriceFloor(id: String, price: Double): PriceFloorParams = apply { priceFloors[id] = price }
}

/** What a session may send, as [decision] allows under the publisher's and the IAB's privacy values. */
class DataRestrictionsImpl(
    val decision: Decision,
    val publisherPrivacySettings: PublisherPrivacySettings,
    val iab: IabConsentParams,
)

class SdkCoreTask(val sdk: SdkCore, val kind: Int)

interface SdkListener

fun interface InitializationCallback {
    fun onFinished()
}

fun interface Executable<T> {
    fun execute(value: T)
}
