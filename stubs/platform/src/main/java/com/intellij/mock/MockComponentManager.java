// Stand-in of the host's API, written from this project's callers.
package com.intellij.mock;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service container of the stand-in host: a service is created on first request, through a constructor taking this
 * container (or its interface) or through its no-argument constructor, and kept until the container is disposed.
 */
public class MockComponentManager extends UserDataHolderBase implements ComponentManager {
  private final Map<Class<?>, Object> myServices = new ConcurrentHashMap<>();
  private final MessageBus myMessageBus = new MessageBusImpl();
  private volatile boolean myDisposed;

  @Override
  public <T> T getService(Class<T> serviceClass) {
    Object service = myServices.get(serviceClass);
    if (service == null) {
      synchronized (this) {
        service = myServices.get(serviceClass);
        if (service == null) {
          service = instantiate(serviceClass);
          myServices.put(serviceClass, service);
        }
      }
    }
    return serviceClass.cast(service);
  }

  @Override
  public <T> T getServiceIfCreated(Class<T> serviceClass) {
    return serviceClass.cast(myServices.get(serviceClass));
  }

  /** Puts a ready-made service in place, as a plug-in's own registration of an implementation would. */
  public <T> void registerService(Class<T> serviceClass, T implementation) {
    myServices.put(serviceClass, implementation);
  }

  public Object instantiate(Class<?> aClass) {
    try {
      for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
        Class<?>[] types = constructor.getParameterTypes();
        if (types.length == 1 && types[0].isInstance(this)) {
          constructor.setAccessible(true);
          return constructor.newInstance(this);
        }
      }
      Constructor<?> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + aClass.getName() + ": " + e, e);
    }
  }

  @Override
  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
    for (Object service : myServices.values()) {
      if (service instanceof com.intellij.openapi.Disposable) Disposer.dispose((com.intellij.openapi.Disposable)service);
    }
    myServices.clear();
  }
}
