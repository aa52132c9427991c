/*
 * Carries privacy data without computing it: what the publisher set, what the IAB keys hold, the
 * restriction reasons and a per-field Decision. PrivacySession bundles these for one session id,
 * together with the data restrictions and the session info. PrivacyManager holds the publisher
 * settings, the IAB storage and a fixed list of rules.
 */
package privacy

import holder.ValueHolder

/** How far a kind of data may go: PASS lets it through, MASK hides it; the greater is the stricter. */
enum class RestrictionLevel { PASS, MASK }

enum class RestrictionsReason { NONE, CCPA_OPT_OUT, GDPR_NO_CONSENT, COPPA, NON_PERSONALIZED }

/**
 * Every field defaults to MASK, so Decision() hides all five kinds, and a looser decision must
 * pass each field it lets through. Being a data class, two decisions are equal when all their
 * fields match.
 */
data class Decision(
    val userTracking: RestrictionLevel = RestrictionLevel.MASK,
    val deviceTracking: RestrictionLevel = RestrictionLevel.MASK,
    val userParams: RestrictionLevel = RestrictionLevel.MASK,
    val location: RestrictionLevel = RestrictionLevel.MASK,
    val deviceParams: RestrictionLevel = RestrictionLevel.MASK,
)

/**
 * Two volatile fields let other threads see the current BMIFV and its TTL, but each is read and
 * written on its own, not as a pair.
 */
class BmifvState {
    @Volatile
    var currentValue: String? = null

    @Volatile
    var ttlSessions = 0
}

/** The privacy values that the publisher sets in code; null leaves the IAB value in force. */
class PublisherPrivacySettings(
    val subjectToGdpr: Boolean?,
    val hasConsent: Boolean?,
    val consentString: String?,
    val usPrivacyString: String?,
    val coppa: Boolean?,
    val gppString: String?,
    val gppSid: List<Int>?,
    val limitedAdsTracking: Boolean?,
)

/** The privacy values that a consent platform stored under the IAB keys. */
class IabConsentParams(
    val consentString: String?,
    val subjectToGdpr: Boolean?,
    val tcfString: String?,
    val gdprApplies: Boolean?,
    val ccpaString: String?,
    val gppString: String?,
    val gppSid: List<Int>?,
) {
    val vendorsBitStringConverter: VendorsBitStringConverter? = null
}

class VendorsBitStringConverter(val vendorConsent: Boolean, val publisherConsent: Boolean)

class PrivacyManager {
    /**
     * Reading it before the first assignment throws UninitializedPropertyAccessException.
     */
    lateinit var publisherPrivacySettings: PublisherPrivacySettings

    /** Holds the SharedPreferences with the IAB keys. */
    @Volatile
    var storage: ValueHolder? = null

    /** A privacy rule: 0 US privacy, 1 COPPA, 2 GDPR, 3 limited ad tracking. */
    class Rule(val type: Int)

    companion object {
        @JvmField
        val rules = List(4) { Rule(it) }
    }
}

class SessionInfo(val sessionId: String)

class PrivacySession(
    val sessionId: String,
    val restrictionMode: Int,
    val publisherPrivacySettings: PublisherPrivacySettings,
    val iab: IabConsentParams,
    val restrictions: List<RestrictionsReason>,
    val decision: Decision,
    val dataRestrictions: io.bidmachine.DataRestrictionsImpl,
    val sessionInfo: SessionInfo,
)
