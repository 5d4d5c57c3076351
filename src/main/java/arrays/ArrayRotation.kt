package arrays

/** Rotation step of a hidden-string decoder; its tables are not in the tree, so it moves nothing. */
object ArrayRotation {
    @JvmStatic
    fun rotate(vararg parts: Any?) {
    }
}
