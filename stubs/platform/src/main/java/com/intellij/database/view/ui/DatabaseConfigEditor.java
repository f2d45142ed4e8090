// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.view.ui;

/** The data sources and drivers settings dialog. */
public interface DatabaseConfigEditor {
}
