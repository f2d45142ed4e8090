// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collects the declarations of the core library files (lib.*.d.ts), with a value for each. */
public class JSCoreLibraryElementsCollector<T> {
  private final PsiElement myContext;
  private final List<PsiElement> myElements = new ArrayList<>();

  public JSCoreLibraryElementsCollector(PsiElement context) {
    myContext = context;
  }

  /** Whether the element is declared in a core library file. */
  public boolean isLibraryElement(JSPsiElementBase element) {
    VirtualFile file = element.getContainingFile() == null ? null : element.getContainingFile().getVirtualFile();
    return file != null && StringUtil.startsWith(file.getName(), "lib.") && file.getName().endsWith(".d.ts");
  }

  public void addElement(JSPsiElementBase element, T value) {
    myElements.add(element);
  }

  public Collection<? extends PsiElement> getElements() {
    return myElements;
  }
}
