/*
 * Wraps an OrigoProvisioning.SetupStatus as a Serializable error response whose getStatus returns
 * it while rewriting a companion counter.
 */
package com.selbevia.origo.provisioning.data.response

import com.selbevia.origo.provisioning.OrigoProvisioning

import java.io.Serializable

/**
 * Error response carrying the endpoint setup status.
 * @param status SetupStatus
 */
class OrigoEndpointSetupErrorResponse(private val status: OrigoProvisioning.SetupStatus) : Serializable {

        private companion object {

            private var errorCount = 0


            private var state = 1
        }
        fun getStatus(): OrigoProvisioning.SetupStatus {
            val count = errorCount
            // ((count or 17) shl 1) - (count xor 17) equals count + 17; count 0 gives 34 - 17 =
            // 17.
            val i = ((count or 17) shl 1) - (count xor 17)
            state = i % 128
            val i1 = i % 2
            val status2 = status
            val i2 = count + 69
            state = i2 % 128
            if (i2 % 2 == 0) {
                throw NullPointerException()
            }
            return status2
        }

}
