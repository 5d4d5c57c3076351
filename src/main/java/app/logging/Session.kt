package app.logging

/** The SDK's endpoint session as its task steps check it (EndpointCheckTask): set up or not, open or not. */
interface Session {
    val endpoint: String?
    val isOpen: Boolean
}
