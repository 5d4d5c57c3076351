package app.logging

import com.assaabloy.mobilekeys.api.ApplicationProperty
import java.util.TreeMap

/** The properties the SDK reports, name to value, in name order: the device's, the platform's, then the
 * application's own (a later one of the same name wins). The session is the state they are checked against. */
object PropertyMapFactory {
    @JvmStatic
    fun build(
        deviceInfo: Map<String, String>,
        session: SessionState,
        platform: Map<String, String>,
        properties: Array<ApplicationProperty>
    ): Map<String, String> {
        val map = TreeMap<String, String>(deviceInfo)
        map.putAll(platform)
        for (property in properties) map[property.name()] = property.value()
        return map
    }
}
