// Stand-in of the host's API, written from this project's callers.
package com.intellij.mock;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.impl.MessageBusImpl;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service container of the stand-in host. It answers for the services that the loaded plugin.xml files register
 * ({@code applicationService} for the application, {@code projectService} for every project) and for classes that carry
 * {@code @Service} (light services), creating each on first request, through a constructor taking this container (or its
 * interface) or through its no-argument constructor, and keeping it until the container is disposed; a persistent state
 * component must carry {@code @State}, and is initialised once created. Any other class gives null. A service may also be
 * put in place by hand ({@link #registerService}).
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
          service = createService(serviceClass);
          if (service == null) return null;
          myServices.put(serviceClass, service);
        }
      }
    }
    return serviceClass.cast(service);
  }

  private Object createService(Class<?> serviceClass) {
    Class<?> implementation = PluginManagerCore.getServiceImplementation(serviceClass, this instanceof Project);
    if (implementation == null && serviceClass.isAnnotationPresent(Service.class)) implementation = serviceClass;
    if (implementation == null) return null;
    Object service = instantiate(implementation);
    if (service instanceof PersistentStateComponent<?> component) {
      if (!implementation.isAnnotationPresent(State.class)) {
        throw new IllegalStateException("No @State annotation found in " + implementation.getName());
      }
      component.initializeComponent();
    }
    return service;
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
