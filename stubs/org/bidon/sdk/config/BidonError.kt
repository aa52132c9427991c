// Stand-in for the ad service's error.
package org.bidon.sdk.config

class BidonError(message: String) : Exception(message)
