package app.logging

/** Reported to the SDK's listener when a key file or store cannot be read or written; [reason] says why. */
class StorageError(val error: Exception, val reason: StorageReason) : BaseParams(FieldTypes.ErrorCode.EVENT) {
    enum class StorageReason { IO_ERROR }
}
