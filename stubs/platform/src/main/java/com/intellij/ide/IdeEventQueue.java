// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/** The host's event queue: it knows the input event it is dispatching now. */
public class IdeEventQueue extends EventQueue {
  private static final IdeEventQueue INSTANCE = new IdeEventQueue();
  private AWTEvent myTrueCurrentEvent;

  public static IdeEventQueue getInstance() {
    return INSTANCE;
  }

  /** The event being dispatched, null outside of dispatching. */
  public AWTEvent getTrueCurrentEvent() {
    return myTrueCurrentEvent;
  }

  @Override
  public void dispatchEvent(AWTEvent event) {
    AWTEvent previous = myTrueCurrentEvent;
    myTrueCurrentEvent = event;
    try {
      super.dispatchEvent(event);
    }
    finally {
      myTrueCurrentEvent = previous;
    }
  }
}
