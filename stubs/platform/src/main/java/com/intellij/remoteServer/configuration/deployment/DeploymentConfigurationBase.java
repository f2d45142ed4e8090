// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.configuration.deployment;

import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A deployment configuration persisted as a bean: {@link #getState()} is the object itself and
 * {@link #loadState} copies every readable and writable property of the loaded state into it.
 */
public abstract class DeploymentConfigurationBase<Self extends DeploymentConfigurationBase<Self>> extends DeploymentConfiguration {
  @SuppressWarnings("unchecked")
  public Self getState() {
    return (Self)this;
  }

  public void loadState(Self state) {
    try {
      BeanInfo info = Introspector.getBeanInfo(getClass());
      for (PropertyDescriptor property : info.getPropertyDescriptors()) {
        Method getter = property.getReadMethod();
        // Only properties with getters are copied here; the platform's copy also takes public
        // fields.
        if (getter == null || getter.isAnnotationPresent(com.intellij.util.xmlb.annotations.Transient.class)) continue;
        Method setter = property.getWriteMethod();
        if (setter == null) {
          // setters that return the object for chaining are setters too
          String name = property.getName();
          try {
            setter = getClass().getMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), property.getPropertyType());
          }
          catch (NoSuchMethodException e) {
            continue;
          }
        }
        setter.invoke(this, getter.invoke(state));
      }
    }
    catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
      throw new IllegalStateException("Cannot load state of " + getClass().getName(), e);
    }
  }

  @Override
  public void checkConfiguration(RemoteServer<?> server, DeploymentSource deploymentSource, Project project)
    throws RuntimeConfigurationException {
  }
}
