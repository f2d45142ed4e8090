// Stand-in of the host's API, written from this project's callers.
package com.intellij.internal.statistic.collectors.fus.ui;

/** Usage statistics of "Got it" tooltips. */
public final class GotItUsageCollectorGroup {
  private GotItUsageCollectorGroup() {
  }

  /** Why a tooltip closed. */
  public enum CloseType { ButtonClick, LinkClick, EscapeShortcutPressed, AncestorRemoved, OutsideClick, Timeout }
}
