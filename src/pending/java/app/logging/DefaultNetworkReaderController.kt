/*
 * Serves fixed NetworkParameters and opens network readers; openNetworkReader runs the synchronous
 * form on AsyncRunner and discards its Boolean.
 */
package app.logging

import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController

class DefaultNetworkReaderController(
    private val parameters: NetworkParameters,
    private val readerHandler: ReaderCallback
) : NetworkReaderController {
    override fun networkConfiguration(): NetworkParameters = parameters

    override fun openNetworkReader(uri: Uri) {
        AsyncRunner.runAsync {
            openNetworkReaderSynchronous(uri)
        }
    }

    override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        val lorvoTor = MobileKeysApi.getInstance().lorvoTor
        // The handler key joins host, path and port with no separator, so host reader.local, path
        // /r and no port (-1) give reader.local/r-1.
        return ReaderSyncRunner.openSynchronously(
            lorvoTor,
            ReaderConnectionHandler(uri.host + uri.path + "" + uri.port, readerHandler),
            ReaderOpenTask(parameters, uri),
            ScriptableStatus.NETWORK_READER
        )
    }
}
