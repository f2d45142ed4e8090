/*
 * A file type for saved diagram files, with the fixed name "UML", the description "Diagram", the
 * extension "uml" and the diagram icon.
 */
package com.intellij.diagram;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * The type of saved diagram files (*.uml).
 */
public final class DiagramFileType implements FileType {
  /**
   * The shared instance; the private constructor below keeps any other instance from being made.
   */
  public static final DiagramFileType INSTANCE = new DiagramFileType();

  private DiagramFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "UML";
  }

  @Override
  public @NotNull String getDescription() {
    return "Diagram";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "uml";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Diagram;
  }
}
