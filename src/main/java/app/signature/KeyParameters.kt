package app.signature

/** The shape of a public key made of several byte arrays: how many, and the size of each. */
class KeyParameters(@JvmField val keyCount: Int, @JvmField val keySize: Int)
