// Stand-in of the host's API, written from this project's callers.
package com.jetbrains.php.lang.psi;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.php.lang.psi.elements.FunctionReference;

/** Marks calls that never return, such as a framework's {@code abort()} ({@code com.jetbrains.php.noReturnProvider}). */
public interface PhpNoReturnProvider {
  ExtensionPointName<PhpNoReturnProvider> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.noReturnProvider");

  boolean isNoReturn(FunctionReference reference);

  /** Whether a registered provider marks the call as never returning. */
  static boolean customNoReturn(FunctionReference reference) {
    return EP_NAME.getExtensionList().stream().anyMatch(provider -> provider.isNoReturn(reference));
  }
}
