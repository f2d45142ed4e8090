// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

public interface MessageBus {
  MessageBusConnection connect();

  MessageBusConnection connect(Disposable parentDisposable);

  <L> L syncPublisher(Topic<L> topic);
}
