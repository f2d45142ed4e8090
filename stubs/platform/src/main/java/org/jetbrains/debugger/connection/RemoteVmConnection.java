// Stand-in of the host's API, written from this project's callers.
package org.jetbrains.debugger.connection;

import org.jetbrains.concurrency.Promise;
import org.jetbrains.debugger.Vm;

import java.net.InetSocketAddress;

/** Connects the debugger to a virtual machine listening at an address. */
public abstract class RemoteVmConnection<VmT extends Vm> {
  public abstract Promise<VmT> open(InetSocketAddress address);
}
