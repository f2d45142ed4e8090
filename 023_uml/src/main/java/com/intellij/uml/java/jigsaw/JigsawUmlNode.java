/*
 * Wraps a Java module as a diagram node whose tooltip is the module's name and which has no icon.
 * Equality and hash depend only on the module, so nodes made for the same module collapse in sets
 * and maps.
 */
package com.intellij.uml.java.jigsaw;

import com.intellij.diagram.DiagramNodeBase;
import com.intellij.psi.PsiJavaModule;

import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Java module on the diagram; nodes of the same module are equal. */
final class JigsawUmlNode extends DiagramNodeBase<PsiJavaModule> {
  @NotNull private final PsiJavaModule myModule;

  JigsawUmlNode(@NotNull PsiJavaModule module, @NotNull JigsawUmlProvider provider) {
    super(provider);
    myModule = module;
  }

  @Override
  @NotNull
  public PsiJavaModule getIdentifyingElement() {
    return myModule;
  }

  @Override
  @Nullable
  public String getTooltip() {
    return myModule.getName();
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    // The provider is not compared, only the module.
    return o instanceof JigsawUmlNode && myModule.equals(((JigsawUmlNode)o).myModule);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myModule);
  }
}
