package app.foreground

object MobileKeyLister {

    @JvmStatic
    fun listKeyNames(): ArrayList<String> {
        val keyNames: ArrayList<String> = ArrayList()
        try {
            val lorvoTor = com.selbevia.origo.api.d_2.f().g().listLorvoTor()
            for (i in lorvoTor.indices) {
                val metadata = lorvoTor[i].c()
                var name: String? = if (metadata != null) {
                    metadata.d_4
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
