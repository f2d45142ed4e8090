// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.List;

/**
 * Tells for elements of some library whether they are deprecated or not available in a PHP version
 * ({@code com.jetbrains.php.deprecationProvider}).
 */
public interface PhpDeprecationProvider {
  ExtensionPointName<PhpDeprecationProvider> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.deprecationProvider");

  /** Whether the provider knows the element. */
  boolean isApplicable(PhpNamedElement element);

  /** Whether the element is deprecated (or removed) as of the version. */
  boolean isDeprecated(PhpNamedElement element, String version);

  /** Whether the element does not exist in the version. */
  boolean isNotAvailable(PhpNamedElement element, String version);

  /** The registered providers that know the element. */
  static List<PhpDeprecationProvider> getProvidersForElement(PhpNamedElement element) {
    return EP_NAME.getExtensionList().stream().filter(provider -> provider.isApplicable(element)).toList();
  }
}
