/*
 * Wraps one OkHttp client for text fetches, file downloads, size checks and multipart uploads, and
 * exposes them through the inner HelperApi, which turns a missing result into an empty string or a
 * status code of 0. The constructor takes a builder from the companion's buildTlsClient or
 * buildClient, sets one timeout on it and stores the built client. setHttpProxy later swaps that
 * shared client for a proxied one that keeps the same cache. downloadFile and uploadFile hand back
 * the open Response, so each caller reads its code and then closes it. zipAndUploadFiles runs
 * zipping, upload and a log post in that order.
 */
package com.telmeno.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import com.telmeno.naosdk.api.IHttpHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.nio.charset.StandardCharsets
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.zip.ZipOutputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.Route
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.buffer
import okio.sink
import util.ZipUtils

class HttpHelper(val context:Context, useTls:Boolean, timeoutSeconds:Int) {
    /**
     * A var because setHttpProxy replaces it; each request method reads it at call time, so calls
     * made after that go through the proxy.
     */
    var client: OkHttpClient
    /**
     * Answers a proxy challenge by repeating the challenged request with a Basic
     * Proxy-Authorization header, with credentials encoded as ISO-8859-1; it returns a request on
     * every challenge.
     */
    private class ProxyAuthenticator(private val username: String, private val password: String) : Authenticator {
        override fun authenticate(route: Route?, response: Response): Request {
            val auth = Credentials.basic(username, password, StandardCharsets.ISO_8859_1)
            return response.request.newBuilder().header("Proxy-Authorization", auth).build()
        }
    }

    init {
        // buildTlsClient returns null when the TLS algorithms are unavailable, so the !! below
        // throws and construction fails in that case.
        val builder = if(useTls) buildTlsClient(context) else buildClient(context)
        // The single timeoutSeconds value is used as seconds for both the connect and the read
        // timeout.
        builder!!.connectTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS )
        builder.readTimeout(timeoutSeconds.toLong(), TimeUnit.SECONDS )
        client = builder.build()
    }

    /**
     * Passes DEFAULT_REQUEST_TIMEOUT_MS (30) as timeoutSeconds, so both timeouts become 30
     * seconds.
     */
    constructor(context:Context, useTls:Boolean): this(context,useTls, DEFAULT_REQUEST_TIMEOUT_MS)

    /**
     * As an inner class it uses the enclosing instance, so it always goes through that instance's
     * current client.
     */
    inner class HelperApi : IHttpHelper() {
        var helper: HttpHelper = this@HttpHelper

        override fun getText(url: String): String {
            val text = helper.getText(url)
            return if(text==null) "" else text
        }

        override fun getFile(url: String, path: String): Int {
            val url2 = url.replace("\\u0026", "&")
            Log.restricted(HelperApi::class.java.simpleName, "getFile-> url : $url2, outputPath : $path")
            // Returns 0 if both download attempts fail, because downloadFile then returns null.
            val response = helper.downloadFile(url2, path) ?: return 0
            Log.restricted(HelperApi::class.java.simpleName, "getFile-> response : $response")
            val code = response.code
            // downloadFile returns the response still open; on success its body was already read
            // into the file, so only the status code is kept.
            response.close()
            return code
        }

        override fun getFileIfModified(url: String, path: String, modifiedSince: String): Int {
            Log.restricted(HelperApi::class.java.simpleName, "getFileIfModified >> url: $url, out: $path")
            // The url is not unescaped here, unlike getFile. A non-empty modifiedSince becomes
            // If-Modified-Since, so a 304 reply returns 304 and leaves the file untouched, because
            // only 2xx replies are written.
            val response = helper.downloadFile(url, path, modifiedSince)
            val code = response?.code ?: 0
            response?.close()
            return code
        }

        override fun sendFile(path: String, url: String): Int {
            // No form fields are sent with the file. A missing file or an IOException gives a null
            // response and therefore 0.
            val response = helper.uploadFile(path, url)
            val code = response?.code ?: 0
            response?.close()
            return code
        }

        override fun postText(url: String, parameters: HashMap<String, String>): String {
            // Flattens the map into the alternating name/value array that postText expects. For
            // example {a=1, b=2} gives [a, 1, b, 2] in HashMap order. The size is always even, so
            // every pair is sent. An empty map sends an empty text/plain body.
            val params = arrayOfNulls<String>(parameters.size * 2)
            var i = 0
            for(pair in parameters) {
                params[i * 2] = pair.key
                params[i * 2 + 1] = pair.value
                i++
            }
            val text = helper.postText(url, *params)
            return if(text==null) "" else text
        }

        override fun zipAndUploadFiles(files: ArrayList<String>, zipFile: String, postUrl: String, logUrl: String, params: ArrayList<String>): Boolean {
            try {
                // The zip is fully written and closed before the upload, which reads it back from
                // disk. The finally block closes the stream even if addToZip throws, and the outer
                // catch then returns false.
                val zipOut = ZipOutputStream(FileOutputStream(zipFile))
                try {
                    for(file in files) {
                        ZipUtils.addToZip("", file, zipOut)
                    }
                    zipOut.flush()
                } finally {
                    zipOut.close()
                }
                // params go out as alternating form fields; an odd count makes uploadFile drop all
                // of them and send only the file.
                val response = helper.uploadFile(zipFile, postUrl, *params.toTypedArray())
                if(response != null && response.isSuccessful) {
                    response.close()
                    // Keeps the second param up to its first "$" and appends the zip's file name.
                    // For example "logs/$x" with "/data/a.zip" gives "logs/a.zip". With no "$",
                    // substring(0, -1) throws and the outer catch returns false.
                    val str = params[1]
                    val i = str.indexOf("$")
                    val name = zipFile.substring(zipFile.lastIndexOf('/') + 1)
                    val logs = str.substring(0, i) + name
                    val responseBody = helper.postText(logUrl, "file", logs)
                    // Success is judged by the word "success" anywhere in the reply. postText
                    // returns "" on any failure, which yields false here.
                    val ok = responseBody.contains("success")
                    return ok
                } else {
                    if(response != null) Log.alwaysError("HttpHelper", "zipAndUploadFiles >> error: ${response.message}")
                    response?.close()
                    return false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

        }
    }

    /**
     * Returns null on no response, on a non-2xx reply or on a body read error, and closes the
     * response on every path. Both unescaping and the query trimming for logs match the rest of
     * the class.
     */
    fun getText(url: String ): String? {
        val response= get(url)
        Log.restricted("HttpHelper", "getText: $url")
        // i is the index of the first "?" or the full length, so the second log line and the error
        // log show the url without its query string.
        val i = if (url.indexOf("?") != -1) url.indexOf("?") else url.length
        Log.restricted("HttpHelper", "getText ${url.substring(0, i)}")
        if (response == null || !response.isSuccessful) {
            if(response != null) {
                Log.alwaysError("HttpHelper", "getText >> error: ${response.message}")
                response.close()
            }
            return null
        }
        try {
            // A null body makes !! throw inside the try, so it ends in the catch and returns null.
            val body: String = response.body!!.string().replace("\\u0026", "&")
            response.close()
            return body
        } catch (e : Exception) {
            Log.restricted("HttpHelper", "Error downloading ${url.substring(0, i)} ${e.message}")
            response.close()
            e.printStackTrace()
            return null
        }
    }

    /**
     * Sends HEAD and takes the size from the body's Content-Length. OkHttp reports -1 when that
     * header is absent, so the result can be -1, and failures return 0. Only IOException is
     * caught; a malformed url throws out of this method.
     */
    fun getFileSize(url: String): Long {
        var response : Response? = null
        try {
            val request = Request.Builder()
            request.url(url)
            request.method("HEAD", null)
            request.addHeader("Connection", "close")
            val req = request.build()
            response = client.newCall(req).execute()
            if (!response.isSuccessful || response.body==null) {
                Log.alwaysError("HttpHelper", "getFileSize >> error: ${response.message}")
                response.close()
                return 0
            }
            val fileSize = response.body!!.contentLength()
            response.close()
            return fileSize
        } catch (e: IOException) {
            response?.close()
            val i = if (url.indexOf("?") != -1) url.indexOf("?") else url.length
            Log.restricted("HttpHelper", "Error getting size for url: ${url.substring(0, i)} ${e.message}")
            return 0
        }

    }

    fun downloadFile(url: String, path: String): Response? {
        return downloadFile(url, path, null)
    }

    /**
     * Makes one attempt and, on any IOException, one identical retry. It returns the open response
     * whatever its status, or null when the retry also fails.
     */
    fun downloadFile(url: String, path: String, modifiedSince: String?): Response?{
        try {
            val i = if (url.indexOf("?") != -1) url.indexOf("?") else url.length
            Log.restricted("HttpHelper", "downloadFile ${url.substring(0, i)}")
            // The url may carry extra headers as "<url> -H <name>: <value> ..."
            val split = url.split(" ")
            var com = url
            val request = Request.Builder()
            if (split.size > 1) {
                com = split[0]
                var i = 1
                while (i < split.size) {
                    if (split[i].equals("-H", ignoreCase = true)) {
                        request.addHeader(split[i + 1].substring(0, split[i + 1].length - 1), split[i + 2])
                    }
                    i += 3
                }
            }
            // Request.Builder.url throws IllegalArgumentException on a malformed url. That is not
            // an IOException, so it escapes this method instead of triggering the retry.
            request.url(com)
            request.method("GET", null)
            if (!modifiedSince.isNullOrEmpty()) {
                request.addHeader("If-Modified-Since", modifiedSince)
            }
            request.addHeader("Connection", "close")
            val req = request.build()
            val response: Response = client.newCall(req).execute()
            try {
                // Only 2xx replies are written. Others, such as 304 or 404, are returned unwritten
                // so the caller sees the code.
                if (response.isSuccessful) {
                    val targetFile = File(path)
                    if (!targetFile.exists()) {
                        targetFile.createNewFile()
                    }
                    // okio's File.sink() opens without append, so an existing file is overwritten
                    // from the start.
                    val sink = targetFile.sink().buffer()
                    try {
                        // bytes() loads the whole body into memory before writing.
                        sink.write(response.body!!.bytes())
                        sink.flush()
                    } finally {
                        sink.close()
                    }
                }
            } catch (e: IOException) {
                // Closes the response before rethrowing, so the outer catch can start the retry
                // without leaking the connection.
                response.close()
                throw e
            }
            return response
        } catch (ioException: IOException ) {
            Log.alwaysWarn("HttpHelper", "downloadFile >> IOException: ${ioException.message}")
            try {
                val split = url.split(" ")
                var com = url
                val request = Request.Builder()

                if (split.size > 1) {
                    com = split[0]
                    var i = 1
                    while (i < split.size) {
                        if (split[i].equals("-H", ignoreCase = true)) {
                            request.addHeader(split[i + 1].substring(0, split[i + 1].length - 1), split[i + 2])
                        }
                        i += 3
                    }
                }
                request.url(com)
                request.method("GET", null)
                if (!modifiedSince.isNullOrEmpty()) {
                    request.addHeader("If-Modified-Since", modifiedSince)
                }
                request.addHeader("Connection", "close")
                val req = request.build()
                val partialUrl = req.url.host + req.url.encodedPath
                Log.alwaysError( "HttpHelper", "Error downloading $partialUrl >> ${ioException.message} - Retry")
                val response: Response = client.newCall(req).execute()
                try {
                    if (response.isSuccessful) {
                        val targetFile = File(path)
                        if (!targetFile.exists()) {
                            targetFile.createNewFile()
                        }
                        // use closes the buffered sink, which flushes it, even when the write
                        // throws.
                        targetFile.sink().buffer().use { it.write(response.body!!.bytes()) }
                    }
                } catch (e: IOException) {
                    response.close()
                    throw e
                }
                return response
            } catch (ex: IOException) {
                ex.printStackTrace()
                return null
            } catch (ex: Exception) {
                ex.printStackTrace()
                return null
            }
        }
    }

    /**
     * Builds a fresh builder with no context, so no new cache is made, and reuses the current
     * client's cache. The timeouts set in init are not applied to this builder. !! throws if the
     * TLS builder is null.
     */
    fun setHttpProxy(host: String, port: Int, username: String, password: String, useTls: Boolean) {
        val proxy = Proxy(Proxy.Type.HTTP, InetSocketAddress(host, port))
        val proxyAuthenticator: Authenticator = ProxyAuthenticator(username, password)
        val builder = if(useTls) buildTlsClient(null) else buildClient(null)
        builder!!.proxy(proxy)
        builder.cache(client.cache)
        builder.proxyAuthenticator(proxyAuthenticator)
        client = builder.build()
    }

    /**
     * Any exception, including a malformed url, gives null. A non-null response is open and the
     * caller must close it.
     */
    fun get(url: String): Response? {
        return try {
            val requestBuilder = Request.Builder()
            .url(url)
            .method("GET", null)
            val request = requestBuilder.build()
            client.newCall(request).execute()
        } catch (e : Exception) {
            Log.alwaysError("HttpHelper", "get >> error: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Two or more params are sent as multipart form fields in name/value pairs. Fewer than two
     * send an empty text/plain body, ignoring a lone param. Returns "" on a non-2xx reply or on
     * any exception.
     */
    fun postText(url: String, vararg parameters: String?) : String  {
        var result = ""
        try {
            val i = if (url.indexOf("?") != -1) url.indexOf("?") else url.length
            val requestBuilder: Request.Builder = Request.Builder().url(url)
            var body:RequestBody
            if(parameters.size>1) {
                val multipartBodyBuilder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                if(parameters.size%2==0) {
                    var i = 0
                    while(i<parameters.size) {
                        multipartBodyBuilder.addFormDataPart(parameters[i]!!, parameters[i + 1]!!)
                        i += 2
                    }
                }
                body = multipartBodyBuilder.build()
            } else {
                body = RequestBody.create(TXT, "")
            }
            requestBuilder.post(body)
            val request: Request = requestBuilder.build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) result = response.body!!.string()
            else Log.alwaysError("HttpHelper", "postText >> error: ${response.message}")
            response.close()
        } catch (e : Exception) {
            Log.alwaysError("HttpHelper", "postText >> error: ${e.message}")
        }
        return result
    }

     /**
      * Form fields go first and the file part named "file" goes last, sent as octet-stream.
      * Returns null for a missing file or an IOException; otherwise the open response, which the
      * caller must close.
      */
     fun uploadFile(path: String, url : String, vararg parameters: String?) : Response? {
        try {
            Log.restricted("HttpHelper", "UploadFile: $path")

            val file = File(path)
            if(!file.exists()) {
                Log.alwaysError("HttpHelper", "File not found: $path")
                return null
            }
            val multipartBodyBuilder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)

            // An odd number of params skips every field rather than pairing them partially.
            if(parameters.size%2==0) {
                var i = 0
                while(i<parameters.size) {
                    multipartBodyBuilder.addFormDataPart(parameters[i]!!, parameters[i + 1]!!)
                    i += 2
                }
            }

            multipartBodyBuilder.addPart(MultipartBody.Part
                    .createFormData("file", file.name, file.asRequestBody(FILE)))
            val request: Request = Request.Builder()
                    .url(url)
                    .post(multipartBodyBuilder.build())
                    .build()
            return client.newCall(request).execute()
        } catch (e : IOException) {
            Log.alwaysError("HttpHelper", "UploadFile error: ${e.message}")
            return null
        }
    }


    companion object {
        /**
         * FILE types uploaded file parts; TXT types the empty body postText sends when it has no
         * pairs.
         */
        @JvmField val FILE = "application/octet-stream".toMediaType()
        @JvmField val TXT = "text/plain; charset=utf-8".toMediaType()
        const val DEFAULT_REQUEST_TIMEOUT_MS = 30

        @JvmStatic
        fun checkHttpResponse(response: Response?): Boolean {
            var result = false
            if (response != null && response.isSuccessful) result = true
            else if (response != null) Log.alwaysError("HttpHelper", "checkHttpResponse >> error: ${response.message}")
            response?.close()
            return result
        }

        @JvmStatic
        fun isOnline(context: Context): Boolean {
            val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // Counts a network that is still connecting as online.
            return netInfo != null && netInfo.isConnectedOrConnecting
        }

        @JvmStatic
        fun buildTlsClient(context : Context?): OkHttpClient.Builder? {
        // Create a client that validates server certificates with the platform trust store
        var builder: OkHttpClient.Builder? = null
        try {
            builder = OkHttpClient.Builder()
            if(context!=null) {
                val cacheDirectory = File(context.cacheDir, "OkHttpCache")
                // Caps the disk cache at 1024 × 1024 = 1,048,576 bytes in cacheDir/OkHttpCache.
                val cache = Cache(cacheDirectory, 1024L * 1024)
                builder.cache(cache)
            }
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // store.
            trustManagerFactory.init(null as KeyStore?)
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()

            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            var clientCertificateLoaded = false
            try {
                val keyStore = KeyStore.getInstance("PKCS12")
                val certificateFile = File(Environment.getExternalStorageDirectory().toString()+"/Documents/nsc.p12")
                // A PKCS12 file at Documents/nsc.p12 under external storage is offered as a client
                // certificate only when it exists and loads without error.
                if(certificateFile.exists()) {
                    FileInputStream(certificateFile).use { keyStore.load(it, "".toCharArray()) }
                    keyManagerFactory.init(keyStore, null)
                    clientCertificateLoaded = true
                }

            } catch (e: CertificateException) {
                Log.writeToLog("HttpHelper", "CertificateException >> error with certificate file")
            } catch (e: FileNotFoundException) {
                Log.writeToLog("HttpHelper", "FileNotFoundException >> error with certificate file")
            } catch (e: IOException) {
                Log.writeToLog("HttpHelper", "IOException >> error with certificate file")
            } catch (e: KeyStoreException) {
                Log.writeToLog("HttpHelper", "KeyStoreException >> error with certificate file")
            } catch (e: UnrecoverableKeyException) {
                Log.writeToLog("HttpHelper", "UnrecoverableKeyException >> error with certificate file")
            }
            val sslContext = SSLContext.getInstance("TLS")
            // Key managers are passed only when the keystore loaded; trust always comes from the
            // single platform manager chosen above.
            sslContext.init(if(clientCertificateLoaded) keyManagerFactory.keyManagers else null, arrayOf<TrustManager>(trustManager), null)

            // Create an ssl socket factory with our trust manager
            val sslSocketFactory = sslContext.socketFactory
            // OkHttp needs the same trust manager that the SSLContext was initialised with.
            builder.sslSocketFactory(sslSocketFactory, trustManager)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return null
        } catch(ex : KeyManagementException) {
            ex.printStackTrace()
            return null
        }
            return builder
        }

        @JvmStatic
        fun buildClient(context: Context?): OkHttpClient.Builder {
            val builder = OkHttpClient.Builder()
            if(context!=null) {
                val cacheDirectory = File(context.cacheDir, "OkHttpCache")
                val cache = Cache(cacheDirectory, 1024L * 1024)
                builder.cache(cache)
            }
            return builder
        }
    }
}
