// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.util.KeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

/** An extension for one language (its id, or {@code any}), naming the class that serves it. */
public class LanguageExtensionPoint<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  @Attribute("language")
  public String language;

  @Attribute("implementationClass")
  public String implementationClass;

  private volatile T myInstance;

  @Override
  public String getKey() {
    return language;
  }

  @Override
  public synchronized T getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementationClass);
    return myInstance;
  }
}
