// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;

public interface ComponentManager extends UserDataHolder, Disposable {
  <T> T getService(Class<T> serviceClass);

  /** The service if it was already created, null otherwise; never creates it. */
  default <T> T getServiceIfCreated(Class<T> serviceClass) {
    // Always null in this stub, even for services already created.
    return null;
  }

  MessageBus getMessageBus();

  boolean isDisposed();

  /** The condition that this container is disposed. */
  default com.intellij.openapi.util.Condition<?> getDisposed() {
    return o -> isDisposed();
  }
}
