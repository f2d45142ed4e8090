// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template;

/** Told when the user finishes or cancels filling in a template. */
public interface TemplateEditingListener {
  void templateFinished(Template template, boolean brokenOff);

  void templateCancelled(Template template);
}
