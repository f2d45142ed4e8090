// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.template;

/** A live template: text with variables the user fills in. */
public abstract class Template {
  public abstract String getString();
}
