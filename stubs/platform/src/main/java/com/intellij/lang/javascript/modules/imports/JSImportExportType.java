// Stand-in of the host's API, written from this project's callers.
package com.intellij.lang.javascript.modules.imports;

/** How a name is imported: as the default, as a named specifier, as the namespace. */
public interface JSImportExportType {
}
