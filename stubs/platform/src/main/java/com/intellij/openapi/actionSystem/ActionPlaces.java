// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** Names of the places actions are invoked from. */
public final class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String CHANGES_VIEW_POPUP = "ChangesViewPopup";
  public static final String CHANGES_VIEW_TOOLBAR = "ChangesViewToolbar";

  /** Whether the place is a context menu or popup: such places are named "...Popup". */
  public static boolean isPopupPlace(String place) {
    return place != null && place.endsWith("Popup");
  }

  private ActionPlaces() {
  }
}
