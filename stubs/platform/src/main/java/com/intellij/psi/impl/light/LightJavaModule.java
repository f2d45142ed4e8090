// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.impl.light;

import com.intellij.psi.PsiJavaModule;

/** The module of a plain jar on the module path (an automatic module). */
public abstract class LightJavaModule implements PsiJavaModule {
}
