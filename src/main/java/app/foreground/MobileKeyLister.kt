/*
 * Collects the label of every entry from LorvoTorManager's listLorvoTor, in order, using "" for a
 * null entry or label. Any Exception, including the NullPointerException from a null getLorvoTor,
 * is printed, and the names gathered so far are returned.
 */
package app.foreground

object MobileKeyLister {

    @JvmStatic
    fun listKeyNames(): ArrayList<String> {
        val keyNames: ArrayList<String> = ArrayList()
        try {
            val lorvoTor = com.selbevia.origo.api.LorvoTorManager.getInstance().getLorvoTor()!!.listLorvoTor()
            for (i in lorvoTor.indices) {
                val metadata = lorvoTor[i]
                var name: String? = if (metadata != null) {
                    metadata.label
                } else {
                    ""
                }
                if (name == null) {
                    name = ""
                }
                keyNames.add(name)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return keyNames
    }
}
