package com.selbevia.origo.wallet.listener

/** Registered with the SDK to follow the status of the cards in the wallet. */
interface OrigoWalletCardStatusListener
