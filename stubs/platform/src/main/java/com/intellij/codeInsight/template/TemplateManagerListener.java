// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.template.impl.TemplateState;

/** Told when a template starts in an editor. */
@FunctionalInterface
public interface TemplateManagerListener {
  void templateStarted(TemplateState state);
}
