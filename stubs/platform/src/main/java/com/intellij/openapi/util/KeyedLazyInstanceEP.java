// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.util;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.xmlb.annotations.Attribute;

/** An extension naming its class and the key it is registered under (e.g. {@code virtualFileSystem}). */
public class KeyedLazyInstanceEP<T> extends AbstractExtensionPointBean implements KeyedLazyInstance<T> {
  @Attribute("key")
  public String key;

  @Attribute("implementationClass")
  public String implementationClass;

  private volatile T myInstance;

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public synchronized T getInstance() {
    if (myInstance == null) myInstance = instantiateClass(implementationClass);
    return myInstance;
  }
}
