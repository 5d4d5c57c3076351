package app.logging

/**
 * One step of the SDK's task pipelines (TaskFactory): an endpoint check, a property sync, a key or
 * preferences migration. Running the step gives its outcome.
 */
interface KeyStorage {
    enum class Outcome { SUCCESS, FAILURE, Stored, NotStored, FileMissing, MIGRATED, MIGRATION_FAILED, NOT_NEEDED }

    fun getState(): Outcome
}
