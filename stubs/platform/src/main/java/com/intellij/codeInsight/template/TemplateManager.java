// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template;

import com.intellij.util.messages.Topic;

public abstract class TemplateManager {
  public static final Topic<TemplateManagerListener> TEMPLATE_STARTED_TOPIC =
    Topic.create("TEMPLATE_STARTED", TemplateManagerListener.class);
}
