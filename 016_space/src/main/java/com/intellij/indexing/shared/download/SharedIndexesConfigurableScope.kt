package com.intellij.indexing.shared.download

/** The shared-indexes settings page that a section builds its rows in; sections build inside it as receiver. */
interface SharedIndexesConfigurableScope
