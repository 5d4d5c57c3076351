/*
 * Builds a BleReaderController by passing all five dependencies, in order, to a new BleAdvertiser.
 */
package app.logging

import android.content.Context

class BridgeFactory {
	companion object {
		@JvmStatic
		fun create(context: Context, dispatcher: CallbackDispatcher2, settings: ReaderSettings, eventSink: ReaderEventSink, scanner: BleScanner3): BleReaderController {
			return BleAdvertiser(context, dispatcher, settings, eventSink, scanner)
		}
	}
}
