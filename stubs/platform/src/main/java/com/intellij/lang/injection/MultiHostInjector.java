// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.injection;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import java.util.List;

/** Finds code of other languages in elements of the kinds it names ({@code multiHostInjector}). */
public interface MultiHostInjector {
  ExtensionPointName<MultiHostInjector> MULTIHOST_INJECTOR_EP_NAME = new ExtensionPointName<>("com.intellij.multiHostInjector");

  void getLanguagesToInject(MultiHostRegistrar registrar, PsiElement context);

  List<? extends Class<? extends PsiElement>> elementsToInjectIn();
}
