package app.logging

import android.content.Context

class BridgeFactory {
	companion object {
		@JvmStatic
		fun create(context: Context, dispatcher: CommandDispatcher, settings: ReaderSettings, eventSink: ReaderEventSink, scanner: BleScanner): BleReaderController {
			return BleReaderControllerImpl(context, dispatcher, settings, eventSink, scanner)
		}
	}
}
