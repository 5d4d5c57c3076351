package app.routing

import java.util.Collections as ProxyLists
import okhttp3.Call as ActiveCall
import okhttp3.Call as CallState
import okhttp3.EventListener as RouteEventListener
import okhttp3.Route
import okhttp3.internal.immutableListOf
import okhttp3.internal.toImmutableList
import okhttp3.Address
import okhttp3.HttpUrl
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URI

/**
 * Chooses which proxies to try for one address. The list is fixed when the chooser is built and is
 * used up by advancing nextProxyIndex.
 */
class ProxyRouteChooser(
    val address: Address,
    val routeDatabase: LinkedSetHolder,
    call: ActiveCall,
    val eventListener: RouteEventListener
) {
    val call: CallState = call
    var inetSocketAddresses: List<InetSocketAddress> = emptyList()
    var proxies: List<Proxy> = emptyList() // basically a list of allowed proxies aka "a list of Proxy objects to try"
    val deferredRoutes = ArrayList<Route>()
    var nextProxyIndex = 0

    init {
        val url: HttpUrl = address.url
        val proxy: Proxy? = address.proxy
        // A proxy set on the address overrides the selector, so only that one proxy is tried.
        val proxies: List<Proxy> = if (proxy != null) {
            ProxyLists.singletonList(proxy)
        } else {
            val uri: URI = url.toUri()
            if (uri.host == null) {
                // URL has no host: only a direct connection is tried
                immutableListOf(Proxy.NO_PROXY)
            } else {
                val sel = address.proxySelector.select(uri)
                // A null or empty selector result falls back to a single direct connection rather
                // than leaving nothing to try.
                if (sel == null || sel.isEmpty()) {
                    immutableListOf(Proxy.NO_PROXY)
                } else {
                    sel.toImmutableList()
                }
            }
        }

        this.proxies = proxies
        nextProxyIndex = 0
    }

    /**
     * Returns true while there are proxies left to try or postponed routes left.
     */
    fun hasNext():Boolean {
        // Postponed routes keep the chooser going after every proxy has been used.
        return nextProxyIndex < proxies.size || deferredRoutes.isNotEmpty()
    }

    /**
     * Walks one batch of routes in order. An empty batch reports no next route from the start.
     */
    class RouteBatch(routes: ArrayList<Route>) {
        var nextIndex = 0
        val routes: List<Route> = routes
        fun hasNext(): Boolean {
            return nextIndex < routes.size
        }
    }
}
