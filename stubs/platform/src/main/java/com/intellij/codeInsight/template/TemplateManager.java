// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template;

import com.intellij.util.messages.Topic;

public abstract class TemplateManager {
  public static final Topic<TemplateManagerListener> TEMPLATE_STARTED_TOPIC =
    Topic.create("TEMPLATE_STARTED", TemplateManagerListener.class);

  /** The project's template manager, when the host provides one. */
  public static TemplateManager getInstance(com.intellij.openapi.project.Project project) {
    return project.getService(TemplateManager.class);
  }

  /** Starts editing the template in the editor at its caret. */
  public abstract void startTemplate(com.intellij.openapi.editor.Editor editor, Template template);
}
