package app.logging

/** A command queued for an endpoint session (TaskFactory.create's inbound queue; its steps take none). */
interface QueueItem
