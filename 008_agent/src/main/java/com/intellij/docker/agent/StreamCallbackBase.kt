package com.intellij.docker.agent

import com.github.dockerjava.api.async.ResultCallback
import java.io.Closeable

/**
 * Base of the callbacks that receive a Docker stream: each item goes to [onNextWrite]; the stream
 * is closed on completion, on error, or when [requestCloseChannel] is called.
 */
abstract class StreamCallbackBase<T>(protected val logger: DockerAgentLogProvider) : ResultCallback<T> {
  @Volatile
  private var myChannel: Closeable? = null

  @Volatile
  private var myCloseRequested = false

  override fun onStart(closeable: Closeable?) {
    myChannel = closeable
    // A close requested before the stream started is carried out here, now that there is a
    // channel.
    if (myCloseRequested) requestCloseChannel()
  }

  override fun onNext(item: T) {
    onNextWrite(item)
  }

  abstract fun onNextWrite(packet: T?)

  override fun onError(throwable: Throwable) {
    logger.warn("Docker stream failed: ${throwable.dockerUserFriendlyMessage()}")
    close()
  }

  override fun onComplete() {
    close()
  }

  /**
   * Closes the Docker stream; a request made before the stream started closes it once it starts.
   */
  fun requestCloseChannel() {
    myCloseRequested = true
    val channel = myChannel ?: return
    // Cleared before closing, so later calls, e.g. close after onError, find nothing to close.
    myChannel = null
    try {
      channel.close()
    }
    catch (e: Exception) {
      // A failed close is only logged, so onComplete and onError still return normally.
      logger.warn("Cannot close Docker stream: ${e.message}")
    }
  }

  override fun close() {
    requestCloseChannel()
  }
}
