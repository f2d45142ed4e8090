package com.jetbrains.php.config.library;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.xmlb.annotations.Attribute;

/**
 * A plug-in's PHP library roots ({@code <libraryRoot implementation="..."/>}): its provider gives the roots, which either join the
 * include path or, for a runtime provider, are the PHP runtime's stub modules.
 */
public final class PhpLibraryRoot extends AbstractExtensionPointBean {
  public static final ExtensionPointName<PhpLibraryRoot> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.libraryRoot");

  @Attribute("implementation")
  public String implementation;

  private volatile PhpLibraryRootProvider myProvider;

  public PhpLibraryRootProvider getProvider() {
    // Built on first use from the class named in the implementation attribute, then reused.
    if (myProvider == null) myProvider = instantiateClass(implementation);
    return myProvider;
  }
}
