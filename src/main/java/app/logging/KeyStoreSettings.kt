package app.logging

import java.io.File

/** What KeyCrypto.initialize hands the log viewer: the files of the encrypted log folder, oldest first. */
class KeyStoreSettings(@JvmField val files: List<File>)
