package com.intellij.uml.java.utils;

import com.intellij.psi.PsiPackage;
import com.intellij.xml.util.XmlStringUtil;

import org.jetbrains.annotations.NotNull;

public final class UmlJavaUtils {
  private UmlJavaUtils() {
  }

  /** The tooltip of a package: its qualified name with the numbers of its classes and subpackages. */
  @NotNull
  public static StringBuilder getInfo(@NotNull PsiPackage psiPackage) {
    StringBuilder info = new StringBuilder();
    // Example: "<b>a.b</b><br>3 classes, 1 packages", before the html wrapping.
    info.append("<b>").append(psiPackage.getQualifiedName()).append("</b><br>")
      .append(psiPackage.getClasses().length).append(" classes, ")
      .append(psiPackage.getSubPackages().length).append(" packages");
    // Returned as a new builder holding the wrapped text, so callers can append to it.
    return new StringBuilder(XmlStringUtil.wrapInHtml(info));
  }
}
