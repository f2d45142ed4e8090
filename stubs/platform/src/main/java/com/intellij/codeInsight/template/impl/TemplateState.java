// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingListener;
import com.intellij.openapi.editor.Editor;

import java.util.ArrayList;
import java.util.List;

/** A template being filled in within an editor; finishing it tells the listeners. */
public class TemplateState {
  private final Template myTemplate;
  private final Editor myEditor;
  private final List<TemplateEditingListener> myListeners = new ArrayList<>();

  public TemplateState(Template template, Editor editor) {
    myTemplate = template;
    myEditor = editor;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public Template getTemplate() {
    return myTemplate;
  }

  public void addTemplateStateListener(TemplateEditingListener listener) {
    myListeners.add(listener);
  }

  public void gotoEnd(boolean brokenOff) {
    // Only the listeners are told here; the platform also moves the caret to the template's end.
    for (TemplateEditingListener listener : new ArrayList<>(myListeners)) listener.templateFinished(myTemplate, brokenOff);
  }
}
