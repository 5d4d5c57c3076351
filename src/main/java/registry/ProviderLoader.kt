package registry

/**
 * Hidden-string holder the API client reads the name of its endpoint setting from. Its tables are not in
 * the tree, so it decodes nothing: it hands back an opaque token made of its own arguments.
 */
object ProviderLoader {
    @JvmField
    var flowCounter = 0

    @JvmField
    var flowCounterNext = 0

    @JvmStatic
    fun decode(data: IntArray, seed: Int, out: Array<Any?>) {
        out[0] = data.joinToString("") + seed
    }
}
