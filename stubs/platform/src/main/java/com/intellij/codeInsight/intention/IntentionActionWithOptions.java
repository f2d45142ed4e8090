// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.intention;

/** A quick action that has further options of its own. */
public interface IntentionActionWithOptions {
  String getText();
}
