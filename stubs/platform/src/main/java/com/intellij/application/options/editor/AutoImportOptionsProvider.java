// Stand-in of the host's API, written from this project's callers.
package com.intellij.application.options.editor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.UnnamedConfigurable;

/** A section of the "Auto Import" settings page (project extension "autoImportOptionsProvider"). */
public interface AutoImportOptionsProvider extends UnnamedConfigurable {
  ExtensionPointName<AutoImportOptionsProvider> EP_NAME = new ExtensionPointName<>("com.intellij.autoImportOptionsProvider");
}
