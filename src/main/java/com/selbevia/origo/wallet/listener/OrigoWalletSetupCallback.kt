package com.selbevia.origo.wallet.listener

/** Gets the outcome of adding the access card to the wallet. */
interface OrigoWalletSetupCallback {
    fun onCardAddedToWallet()
    fun onAddCardToWalletFailed()
}
