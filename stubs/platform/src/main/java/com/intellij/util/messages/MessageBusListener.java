// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.messages;

/** A listener together with the topic it subscribes to. */
public interface MessageBusListener<L> {
  Topic<L> getTopic();

  L getListener();
}
