// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.extensions;

import com.intellij.ide.plugins.PluginManagerCore;
import org.jetbrains.annotations.NotNull;

/** A bean that a plugin.xml fills from an extension's attributes; it makes the classes they name as the host would. */
public abstract class AbstractExtensionPointBean {
  /** A new instance of the named class, made as the host makes extensions. */
  protected <T> @NotNull T instantiateClass(@NotNull String className) {
    try {
      @SuppressWarnings("unchecked") Class<T> aClass = (Class<T>)Class.forName(className, true, getClass().getClassLoader());
      return PluginManagerCore.instantiate(aClass);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Cannot find " + className, e);
    }
  }
}
