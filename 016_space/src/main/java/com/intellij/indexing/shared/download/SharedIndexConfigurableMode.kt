package com.intellij.indexing.shared.download

/** How a section of the shared-indexes settings page is made. */
enum class SharedIndexConfigurableMode {
  /** The section builds its rows itself in buildSettingsPanel. */
  CustomBuilt,
}
