package state

/** Process-wide state of the SDK: the region of the Origo servers, which the endpoint id names. */
object ProcessState {
    @Volatile
    private var region: String? = null

    @JvmStatic
    fun setRegion(region: String) {
        this.region = region
    }
}
