// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.graph.layout.router;

import java.util.Objects;

/** Puts an edge on a bus; edges whose descriptors have equal ids share one bus. */
public class BusDescriptor {
  private final Object myId;

  public BusDescriptor(Object id) {
    myId = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BusDescriptor && Objects.equals(myId, ((BusDescriptor)o).myId);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(myId);
  }
}
