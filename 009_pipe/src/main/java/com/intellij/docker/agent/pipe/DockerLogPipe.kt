/*
 * Streams a container's stdout and stderr through the Docker client, following it with timestamps,
 * and prints the lines to the pipe's console communicator. invoke starts the command and returns a
 * future that completes once the stream starts. Incoming frames are joined into whole lines and
 * parsed into timestamped messages. They are appended, under one lock, to a buffer that is shared
 * with the hyperlink action. Messages not newer than lastMessageTimestamp stay hidden in that
 * buffer. Each hyperlink click reveals up to 200 more of them and redraws the console.
 */
package com.intellij.docker.agent.pipe

import com.github.dockerjava.api.command.LogContainerCmd
import com.github.dockerjava.api.model.Frame
import com.intellij.docker.agent.DockerAgentContext
import com.intellij.docker.agent.StreamCallbackBase
import com.intellij.docker.agent.i18n.DockerAgentBundle
import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator
import com.intellij.docker.agent.terminal.pipe.DockerConsolePipe
import org.jetbrains.annotations.Nls
import java.io.Closeable
import java.nio.charset.Charset
import java.time.Duration
import java.time.ZonedDateTime
import java.util.concurrent.CompletableFuture
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.min

/**
 * lastMessageTimestamp is the cutoff between hidden and shown messages; when null, the first
 * parsed chunk sets it.
 */
internal class DockerLogPipe(private var lastMessageTimestamp: ZonedDateTime?, context: DockerAgentContext, containerId: String) : DockerConsolePipe() {
  private val myLock = ReentrantLock()

  private val myStreamCallback: StreamCallbackBase<Frame>
  private val myPipePromise = CompletableFuture<DockerConsolePipe>()
  private val myLogContainerCmd: LogContainerCmd = context.client
    .logContainerCmd(containerId)
    .withFollowStream(true)
    .withStdErr(true)
    .withStdOut(true)
    .withTimestamps(true)
  /**
   * Entries are in arrival order, and each pairs a shown flag with its message; a hidden entry's
   * flag turns true once the hyperlink reveals it.
   */
  private val myBuffer = ArrayList<MutablePair<Boolean, DockerLogMessage>>()

  init {
    myStreamCallback = MyStreamCallback(context, myPipePromise)
  }

  /**
   * The returned future completes only from onStart, so callers get the pipe after the log stream
   * has started.
   */
  operator fun invoke(): CompletableFuture<DockerConsolePipe> {
    myLogContainerCmd.exec(myStreamCallback)
    return myPipePromise
  }

  private fun printShowLinesAboveHyperlink() {
    printHyperlink(DockerAgentBundle.message("DockerLogPipe.show.lines.above", countLinesToShow)) { printBuffer() }
  }

  private fun printBuffer() {
    myLock.lock()
    try {
      if (myBuffer.isEmpty())
        return
      // Example: with 500 entries of which 50 are shown, linesToShow becomes min(200 + 50, 500) =
      // 250, so 200 more entries get revealed.
      val countOfShowedLines = myBuffer.count { it.first }
      var linesToShow = countLinesToShow
      if (myBuffer.size < countOfShowedLines) {
        linesToShow = countLinesToShow
      }
      else {
        linesToShow = min(countLinesToShow + countOfShowedLines, myBuffer.size)
      }

      // Walking the reversed list from index countOfShowedLines reveals the hidden entries nearest
      // the newest end first; the reversed copy holds the same pair objects, so setting the flag
      // changes myBuffer.
      for (x in countOfShowedLines until linesToShow) {
        myBuffer.reversed()[x].first = true
      }
      // The console is redrawn from scratch, so newly revealed lines print in arrival order,
      // before the newer lines that were already shown.
      clearConsoleOutput()

      // The hyperlink is printed again only while some entry is still hidden, which puts it above
      // the oldest shown line.
      if (myBuffer.any { !it.first }) {
        printShowLinesAboveHyperlink()
      }
      myBuffer.filter { it.first }.map { it.second }.map { it.message }.forEach(::printlnToConsole)

      scrollToStart()
    }
    finally {
      myLock.unlock()
    }
  }

  private fun printToConsole(line: String) {
    myCommunicator?.print(line)
  }

  private fun printlnToConsole(line: String) {
    printToConsole("$line\n")
  }

  private fun clearConsoleOutput() {
    myCommunicator?.clear()
  }

  private fun scrollToStart() {
    myCommunicator?.scrollTo(0)
  }

  private fun printHyperlink(@Nls line: String, action: () -> Unit) {
    myCommunicator?.printHyperlink(line, action)
  }

  /**
   * Asking the stream callback to close its channel stops further frames from being written to a
   * closed pipe.
   */
  override fun close() {
    myStreamCallback.requestCloseChannel()
    super.close()
  }

  private inner class MyStreamCallback(context: DockerAgentContext, private val promise: CompletableFuture<DockerConsolePipe>) :
    StreamCallbackBase<Frame>(context.logger) {

    private val myStreamBuffer = StringBuffer()
    /**
     * This is set when a frame ends without a newline, so that the next frame is appended to the
     * same pending text.
     */
    private var myNeedJoinNext = false
    /**
     * This makes sure that only one hyperlink is printed while the stream runs, however many old
     * messages arrive.
     */
    private var myIsHyperlinkPrinted = false

    private fun printStreamBuffer() {
      val s = myStreamBuffer.toString()
      val messages = s.split("\n").filter { it.isNotBlank() }.mapNotNull(String::toDockerMessage)
      if (lastMessageTimestamp == null) {
        // With no known last timestamp, the first message's time minus one nanosecond becomes the
        // cutoff, so every message in this chunk counts as newer and is shown; a chunk without a
        // timestamped line leaves it unknown.
        lastMessageTimestamp = messages.firstOrNull()?.timestamp?.minus(Duration.ofNanos(1))
        if (lastMessageTimestamp == null)
          return
      }
      // Messages not newer than lastMessageTimestamp are buffered hidden until the hyperlink is clicked
      for (it in messages) {
        if (lastMessageTimestamp != null && it.timestamp <= lastMessageTimestamp!!) {
          if (!myIsHyperlinkPrinted) {
            printShowLinesAboveHyperlink()
            myIsHyperlinkPrinted = true
          }
          myBuffer.add(MutablePair(false, it))
        }
        else {
          myBuffer.add(MutablePair(true, it))
          printlnToConsole(it.message)
        }
      }
      // The pending text is cleared only after a successful pass; an early return above keeps it,
      // so it is parsed again with the next newline-ended frame.
      myStreamBuffer.setLength(0)
    }

    override fun onStart(closeable: Closeable?) {
      promise.complete(this@DockerLogPipe)
      super.onStart(closeable)
    }

    override fun onNextWrite(packet: Frame?) {
      // A frame that arrives after the pipe has closed is dropped, and the channel is asked to
      // close.
      if (this@DockerLogPipe.isClosed()) {
        requestCloseChannel()
        return
      }
      // A frame with a null payload is ignored, and the payload is decoded with the JVM default
      // charset.
      val content = String(packet?.payload ?: return, Charset.defaultCharset())
      // The pipe's lock is taken so that buffer appends and console prints cannot interleave with
      // printBuffer from the hyperlink action.
      myLock.withLock {
        if (myNeedJoinNext) {
          myStreamBuffer.append(content)
          myNeedJoinNext = false
          if (content.endsWith("\n")) {
            printStreamBuffer()
          }
        }
        else {
          if (content.endsWith("\n")) {
            myStreamBuffer.append(content)
            printStreamBuffer()
          }
          else {
            myStreamBuffer.append(content)
            myNeedJoinNext = true
          }
        }
      }
    }

    /**
     * Closing the callback also closes the owning pipe.
     */
    override fun close() {
      super.close()
      this@DockerLogPipe.close()
    }
  }

  companion object {
    private const val countLinesToShow = 200
  }
}
