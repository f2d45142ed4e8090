// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.messages.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers each call on a topic's publisher to every handler subscribed to that topic. */
public class MessageBusImpl implements MessageBus {
  private final Map<Topic<?>, List<Object>> myHandlers = new ConcurrentHashMap<>();

  @Override
  public MessageBusConnection connect() {
    return new Connection();
  }

  @Override
  public MessageBusConnection connect(Disposable parentDisposable) {
    Connection connection = new Connection();
    Disposer.register(parentDisposable, connection);
    return connection;
  }

  @Override
  public <L> L syncPublisher(Topic<L> topic) {
    Class<L> type = topic.getListenerClass();
    // A new proxy on each call; the platform's bus caches one publisher per topic.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
      // Only handlers on this bus get the call; the platform's bus also reaches child buses as the
      // topic's direction allows.
      for (Object handler : myHandlers.getOrDefault(topic, List.of())) {
        try {
          method.invoke(handler, args);
        }
        catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
      return null;
    }));
  }

  private final class Connection implements MessageBusConnection {
    private final Map<Topic<?>, List<Object>> mySubscriptions = new ConcurrentHashMap<>();

    @Override
    public <L> void subscribe(Topic<L> topic, L handler) {
      mySubscriptions.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
      myHandlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    @Override
    public void disconnect() {
      mySubscriptions.forEach((topic, handlers) -> myHandlers.getOrDefault(topic, List.of()).removeAll(handlers));
      mySubscriptions.clear();
    }

    @Override
    public void dispose() {
      disconnect();
    }
  }
}
