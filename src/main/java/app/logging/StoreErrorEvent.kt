package app.logging

/** Reported to the SDK's listener when the data store fails to encrypt or decrypt; [code] says which. */
class StoreErrorEvent(val code: Code) : BaseParams(FieldTypes.ErrorCode.EVENT) {
    enum class Code { ENCRYPTION_FAILED, DECRYPTION_FAILED }
}
