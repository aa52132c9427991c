/*
 * Copies two values from the SDK core into a request-extension builder, reading sdk.context once
 * so both calls get the same context.
 */
package io.bidmachine

import io.bidmachine.protobuf.RequestExtension

object AdRequest {

    /** Puts the SDK's device values into a request's extension; without a context there are none. */
    @JvmStatic
    fun fillRequestExtension(sdk: SdkCore, builder: RequestExtension.Builder) {
        val context = sdk.context ?: return
        builder.bmIfv = sdk.getBmifv(context)
        builder.bootTime = sdk.getBootTime(context)
    }
}
