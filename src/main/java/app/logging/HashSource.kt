package app.logging

/** Something DeviceUtils.toPositiveHash turns into a stable non-negative hash string. */
interface HashSource {
    fun hashBasis(): Any
}
