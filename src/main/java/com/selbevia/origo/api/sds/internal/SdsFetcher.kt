/*
 * Wraps the dao so that every call first hashes the given id with DigestUtil.digestHex and then
 * delegates to it. fetchStrings passes each returned entry through a transformer that is created
 * by reflection. The other two calls hand the current continuation straight to the dao. Reflected
 * members are kept in the shared ResourceLoader.methodCache.
 */
package com.selbevia.origo.api.sds.internal

import app.reflect.ResourceLoader

import app.foreground.DigestUtil
import java.lang.reflect.Constructor
import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SdsFetcher(@JvmField val client: OrigoSdsDao) {

    // Instance of a class resolved at runtime; it converts each fetched entry
    @JvmField
    val transformer: Any = try {
        val cache = ResourceLoader.methodCache
        // The constructor is looked up once and stored under this key, so later instances reuse
        // it.
        var constructor = cache[2057519477]
        if (constructor == null) {
            constructor = (ResourceLoader.loadClass(38, 66, 42974.toChar()) as Class<*>)
                .getDeclaredConstructor()
            cache[2057519477] = constructor
        }
        (constructor as Constructor<*>).newInstance()
    } catch (e: Throwable) {
        // Unwraps reflective wrapper exceptions so the underlying failure propagates, or rethrows
        // as is when there is no cause.
        throw e.cause ?: e
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun fetchStrings(type: Int, id: String): List<String> {
        val refs = client.`insertRecord$prm_products_sds_release`(type, DigestUtil.digestHex(id)) as List<String>
        // Order and size are kept, an empty list gives an empty list, and one failing entry aborts
        // the whole call.
        return refs.map {
            try {
                val cache = ResourceLoader.methodCache
                var method = cache[-953121221]
                if (method == null) {
                    method = (ResourceLoader.loadClass(38, 66, 42974.toChar()) as Class<*>)
                        .getMethod("", String::class.java)
                    cache[-953121221] = method
                }
                (method as Method).invoke(transformer, it)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } as List<String>
    }

    suspend fun remove(id: String) {
        // The dao's result is discarded, so the caller only waits for completion.
        suspendCoroutineUninterceptedOrReturn<Any?> { client.`queryEntries$prm_products_sds_release`(it, DigestUtil.digestHex(id)) }
    }

    /**
     * Returns the dao's value directly, or suspends until the dao resumes the continuation.
     */
    suspend fun lookup(id: String): Any? =
        suspendCoroutineUninterceptedOrReturn<Any?> { client.`deleteEntry$prm_products_sds_release`(it, DigestUtil.digestHex(id)) }

}
