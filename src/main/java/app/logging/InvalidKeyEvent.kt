package app.logging

/** Reported to the SDK's listener when a stored key no longer decrypts (AbstractKeyStore.decryptChecked). */
class InvalidKeyEvent : BaseParams(FieldTypes.ErrorCode.EVENT)
