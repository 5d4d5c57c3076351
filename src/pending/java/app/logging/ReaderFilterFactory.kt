/*
 * Builds the cache's reader devices as filtered readers, each given a filter created for its
 * address, and converts them back to plain reader info; createDevice and asReader only delegate to
 * the two public helpers.
 */
package app.logging

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

internal class ReaderFilterFactory(
    context: ReaderEventSink,
    callbackDispatcher: CallbackDispatcher2,
    readerHandler: ReaderHandler,
    session: ReaderSession2,
    private val filterCreator: SignalFilterCreator,
) : DeviceCache(
    context,
    callbackDispatcher,
    readerHandler,
    session
) {
    override fun createDevice(
        address: String, deviceRecord: DeviceRecord
    ): ReaderWrapper = createFilteredReader(address, deviceRecord)

    /**
     * The snapshot must be a FilteredReader, because both casts fail with ClassCastException
     * otherwise.
     */
    override fun asReader(snapshot: ReaderWrapper): ReaderWrapper = getReaderInfo(snapshot as Reader)

    /**
     * Each call asks filterCreator for a new filter for the address.
     */
    fun createFilteredReader(address: String, deviceRecord: DeviceRecord): FilteredReader =
        FilteredReader(address, deviceRecord.deviceId, deviceRecord, filterCreator.createFilter(address))

    fun getReaderInfo(reader: Reader): Reader = (reader as FilteredReader).readerInfo()
}
