/*
 * Describes a source identified by a device id, with a name, an optional authorization provider
 * and request headers, and is built only through its nested Builder. The Builder starts from the
 * id and fills defaults for the other fields, which setters may override in any order. The id is
 * checked only when build is called. Hashing uses the id alone, so two sources with the same id
 * but different names or headers give the same basis.
 */
package app.logging


class DeviceIdSource private constructor(
    val id: String,
    val name: String,
    val authorizationProvider: AuthorizationProvider?,
    val headers: Map<String, String>
) : HashSource {
    override fun hashBasis(): Any = id

    /**
     * The id is fixed when the Builder is created. build rejects a blank id, so an empty string or
     * one made only of spaces throws instead of producing an instance.
     */
    class Builder(private var id: String) {
        // Default name is kept encoded and decoded at runtime
        private var name: String? = u3acu3c3u3acu3c3u3c3u3acu3ac.И041804180418ИИ0418(
            "",
            (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d27d.toInt()).toChar(),
            (u3aeu3b4u3aeu3aeu3aeu3aeu3ae.ЭЭЭ042DЭЭ042D() xor 0x756a7).toChar(),
            (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699731.toInt()).toChar()
        )
        /**
         * Stays null unless setAuthorizationProvider is called, and is then passed to the built
         * source as null.
         */
        private var authorizationProvider: AuthorizationProvider? = null
        /**
         * Empty by default. setHeaders replaces this with the caller's map reference rather than
         * merging into it.
         */
        private var headers: Map<String, String> = HashMap()

        fun setHeaders(headers: Map<String, String>): Builder {
            this.headers = headers
            return this
        }

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setAuthorizationProvider(authorizationProvider: AuthorizationProvider): Builder {
            this.authorizationProvider = authorizationProvider
            return this
        }

        fun build(): DeviceIdSource {
            if (id.isBlank()) {
                throw RuntimeException(
                    u3acu3c3u3acu3c3u3c3u3acu3ac.И0418И0418ИИ0418(
                        "",
                        (u3aeu3b4u3b4u3aeu3aeu3aeu3ae.Э042DЭ042D042DЭ042D() xor 0xe746d2c0.toInt()).toChar(),
                        (u3aeu3aeu3aeu3b4u3aeu3aeu3ae.ЭЭ042DЭ042DЭ042D() xor 0x9c699735.toInt()).toChar()
                    )
                )
            }
            return DeviceIdSource(
                id,
                name!!,
                authorizationProvider,
                headers
            )
        }
    }
}
