package app.net

import java.util.concurrent.ThreadFactory

/**
 * A [ThreadFactory] that builds threads named `name`, marked as daemon threads when `daemon` is set.
 */
class NamedThreadFactory(
  val name: String,
  val daemon: Boolean
) : ThreadFactory {
  override fun newThread(runnable: Runnable): Thread {
    val result = Thread(runnable, name)
    result.setDaemon(daemon)
    return result
  }
}
