package com.jetbrains.php.lang.psi.stubs.indexes;

import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import java.util.Map;

/** Supplies the meta mappings of a project, by the signature of the function they are for ({@code com.jetbrains.php.metaTableProvider}). */
public interface PhpMetaTableProvider {
  ExtensionPointName<PhpMetaTableProvider> EP_NAME = new ExtensionPointName<>("com.jetbrains.php.metaTableProvider");

  /**
   * Called once per project; each key is the signature of a function, and its value holds the type
   * mappings declared for it.
   */
  Map<String, PhpMetaTypeMappingsTable> getTable(Project project);
}
