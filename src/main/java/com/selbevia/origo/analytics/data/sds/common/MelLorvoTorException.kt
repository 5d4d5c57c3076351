/*
 * An exception carrying a MelSecuredStorageErrorCode and an optional message, whose two accessors
 * also rewrite counters shared by every instance through the companion. The message accessor
 * always returns causeMessage, while the error-code accessor returns errorCode only when
 * stepCounter is even and otherwise throws NullPointerException.
 */
package com.selbevia.origo.analytics.data.sds.common

class MelLorvoTorException(
    @JvmField val errorCode: MelSecuredStorageErrorCode,
    @JvmField val causeMessage: String?
) : Exception() {

    /**
     * The arithmetic reduces to stepCounter = (branchCounter + 55) % 128, then branchCounter =
     * (stepCounter + 29) % 128; from branchCounter 1 that gives 56, then 85.
     */
    fun getCauseMessage(): String? {
        val branch = branchCounter
        val sum = (branch and 0x38) + (branch or 0x38)
        val next = (sum and 0.inv()) + (sum or -1)
        val step = next % 128
        stepCounter = step
        val stepParity = next % 2
        val result = causeMessage
        val mixed = ((step or 0x1e) shl 1) - (step xor 0x1e)
        val nextBranch = mixed.inv() + ((mixed and 0.inv()) shl 1)
        branchCounter = nextBranch % 128
        val branchParity = nextBranch % 2
        return result
    }

    val melSecuredFileStorageErrorErrorCode: MelSecuredStorageErrorCode
        get() {
            // The sum reduces to stepCounter + 27. From 0 it is 27, which is odd, so branchCounter
            // becomes 27 and stepCounter becomes 27 + 83 = 110.
            val step = stepCounter
            val low = step and 0x1b
            val high = -(-(step xor 0x1b or low))
            val sum = ((low or high) shl 1) - (high xor low)
            val branch = sum % 128
            branchCounter = branch
            if ((if (sum % 2 == 0) 0 else 1) != 0) {
                val result = errorCode
                val overlap = branch and 0x53
                val next = ((branch or 0x53) and overlap.inv()) + (overlap shl 1)
                stepCounter = next % 128
                val nextParity = next % 2
                return result
            }
            throw NullPointerException()
        }

    companion object {
        // State counters that steer the branch checks above
        @JvmField
        var stepCounter = 0

        @JvmField
        var branchCounter = 1
    }
}
