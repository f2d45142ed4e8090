/*
 * A pipe that, when closed, closes its attached ConsoleCommunicator, if there is one, and then
 * reports itself as closed.
 */
package com.intellij.docker.agent.terminal.pipe

import com.intellij.docker.agent.terminal.communicator.ConsoleCommunicator

open class DockerConsolePipe : DockerBasePipe {
  @Volatile
  private var myIsClosed = false

  protected var myCommunicator: ConsoleCommunicator? = null

  fun attachCommunicator(communicator: ConsoleCommunicator) {
    myCommunicator = communicator
  }

  override fun isClosed(): Boolean {
    return myIsClosed
  }

  override fun close() {
    myCommunicator?.close()
    // Set only after the communicator has closed; if that close throws, isClosed stays false.
    myIsClosed = true
  }

}
