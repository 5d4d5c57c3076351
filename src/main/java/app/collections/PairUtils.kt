package app.collections

/** Turns the request's parameter pairs into the list an endpoint takes; a missing value is sent empty. */
object PairUtils {
    @JvmStatic
    fun pairsToList(pairs: Array<Pair<String, String?>?>): List<Pair<String, String>> =
        pairs.filterNotNull().map { Pair(it.first, it.second ?: "") }
}
