/*
 * Wraps a function in an AsyncTask whose doInBackground keeps either the result or the thrown
 * error, and onPostExecute then routes it to onSuccess or onError; the runners start it on a given
 * executor or on the shared thread pool.
 */
package app.logging

import android.os.AsyncTask

import java.util.concurrent.Executor

// Runs function in the background; its result, null too, goes to onSuccess, or the caught error goes to onError.
fun <T> createTask(
  function: () -> T,
  onError:(Throwable) -> Unit,
  onSuccess: (T) -> Unit): AsyncTask<Unit, Unit, T> = object : AsyncTask<Unit, Unit, T>() {

  // Set only when function throws, so its initialized state alone marks the run as failed, even
  // when a successful result is null.
  private lateinit var error: Throwable

  public override fun doInBackground(vararg params: Unit?): T? {
    return try {
      function()
    } catch (error: Throwable) {
      this.error = error
      null
    }
  }

  public override fun onPostExecute(param: T?) {
    if (!this::error.isInitialized) {
      onSuccess.invoke(param as T)
    } else {
      onError.invoke(this.error)
    }
  }

}

fun <T> runOnExecutor(
  executor: Executor,
  function: () -> T,
  onError:(Throwable) -> Unit,
  onSuccess: (T) -> Unit): AsyncTask<Unit, Unit, T>
    = createTask(function, onError, onSuccess)
    .executeOnExecutor(executor, *emptyArray())

/**
 * Uses the shared pool executor, so several tasks started this way may run in parallel.
 */
inline fun <T> runInBackground(
  noinline function:() -> T,
  noinline onError:(Throwable) -> Unit,
  noinline onSuccess: (T) -> Unit): AsyncTask<Unit, Unit, T>
  = runOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, function, onError, onSuccess)
