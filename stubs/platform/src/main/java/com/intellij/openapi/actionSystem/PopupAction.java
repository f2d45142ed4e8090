// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** Marks an action that shows a popup. */
public interface PopupAction {
}
