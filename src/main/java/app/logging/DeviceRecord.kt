package app.logging

import com.assaabloy.mobilekeys.api.ble.Reader

/** A reader that connected to the phone's GATT server without having been seen by a scan: its address and name. */
class DeviceRecord(address: String, name: String?, val record: ReaderRecord) :
    Reader(name, address, record.rssi, null, false, false)
