package app.location

/** One reader of a provisioning's reader list (ProvisioningConfig.readers); nothing reads its fields. */
class ProvisionToken
