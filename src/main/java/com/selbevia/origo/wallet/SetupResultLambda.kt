/*
 * Reports the outcome of adding a card to a wallet and then closes the wallet activity, running as
 * a two-argument coroutine body. invoke casts its arguments to a scope and a continuation.
 * runSuspend then builds a fresh instance through create with the same card status and activity,
 * and runs invokeSuspend on it. An ACTIVE status leads to the listener's success callback and any
 * other status to its failure callback.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.selbevia.origo.wallet

import com.selbevia.origo.provisioning.OrigoProvisioning
import com.selbevia.origo.provisioning.data.response.OrigoEndpointSetupErrorResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * SetupResultLambda - Propagates the wallet setup result to the SDK consumer's callback and finishes the activity.
 */

internal class SetupResultLambda(
    private var cardStatus: OrigoProvisioning.CardStatus,
    private var setupActivity: WalletActivity,
    completion: Continuation<Any?>?
) :
    SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    companion object {




        private var sequenceIndex = 0

        private var sequenceSeed = 1

    }
    override fun invoke(p1: Any?, p2: Any?): Any? {
        sequenceIndex = (sequenceSeed + 75) % 128
        val result = runSuspend(p1 as CoroutineScope, p2 as Continuation<Unit>)
        sequenceIndex = (sequenceSeed + 79) % 128
        return result
    }

    /**
     * Each call works on a new instance bound to the given continuation, so this instance itself
     * is never resumed.
     */
    fun runSuspend(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        sequenceIndex = (sequenceSeed + 77) % 128
        val a1 = create(scope, continuation) as SetupResultLambda
        val result = a1.invokeSuspend(Result.success(Unit))
        sequenceSeed = (sequenceIndex + 49) % 128
        return result
    }

    /**
     * The value argument is ignored, and only the stored card status and activity carry over.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {

        val a1 = SetupResultLambda(cardStatus, setupActivity, completion as Continuation<Any?>) as Continuation<Unit>
        sequenceSeed = (sequenceIndex + 87) % 128
        return a1

    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failed result is rethrown here before any callback runs.
        result.getOrThrow()
        if (this.cardStatus == OrigoProvisioning.CardStatus.ACTIVE) {
            sequenceIndex = (sequenceSeed + 93) % 128
         // A null lookup throws, which skips the callback and leaves the activity unfinished.
         val fetchCardDetail= WalletActivity.getLorvoTorImpl(setupActivity) ?: run {
             sequenceIndex = (sequenceSeed + 117) % 128
             throw UninitializedPropertyAccessException("")
         }

            // With no listener registered, no callback fires, but the activity still finishes
            // below.
            fetchCardDetail.getOrigoWalletSetupCallbackListener()?.let { listener ->
                sequenceSeed = (sequenceIndex + 93) % 128
                WalletActivity.wrapSeed = (WalletActivity.wrapIndex + 77) % 128
                val provisionResponse = setupActivity.provisionResponse
                WalletActivity.wrapSeed = (WalletActivity.wrapIndex + 29) % 128
                // The success callback fires only when the activity holds a provision response;
                // otherwise the exception skips finish.
                if (provisionResponse == null) {
                    sequenceIndex = (sequenceSeed + 99) % 128
                    throw UninitializedPropertyAccessException("")
                }
                listener.onCardAddedToWallet()

            }

        }
        else {
            val fetchCardDetail=WalletActivity.getLorvoTorImpl(setupActivity)?:throw UninitializedPropertyAccessException("")
             fetchCardDetail.getOrigoWalletSetupCallbackListener()?.let { listener ->
                 OrigoEndpointSetupErrorResponse(OrigoProvisioning.SetupStatus.ADD_CARD_TO_WALLET_FAILED)
                 listener.onAddCardToWalletFailed()
            }
        }
        // Reached only when no exception was thrown above.
        setupActivity.finish()
        // Returning Unit rather than a suspension marker completes the coroutine at once.
        return Unit
    }
}
