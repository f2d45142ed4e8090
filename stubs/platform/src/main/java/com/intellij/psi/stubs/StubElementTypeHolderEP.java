// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.util.xmlb.annotations.Attribute;

/**
 * {@code <stubElementTypeHolder class="..." externalIdPrefix="..."/>}: a class whose static fields are stub element
 * types; loading it makes them.
 */
public class StubElementTypeHolderEP extends AbstractExtensionPointBean {
  @Attribute("class")
  public String holderClass;

  @Attribute("externalIdPrefix")
  public String externalIdPrefix;

  /** Loads and initializes the holder class, which makes its element types; the class is returned. */
  public Class<?> initialize() {
    try {
      return Class.forName(holderClass, true, getClass().getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Cannot find " + holderClass, e);
    }
  }
}
