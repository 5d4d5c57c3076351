package app.keys

/** A key session that RsaEcdhAdapter can be built around; the tree reads none of its members. */
class KeySource
