// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import java.util.function.Supplier;

/** A line between actions, with an optional title. */
public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();

  public Separator() {
  }

  public Separator(Supplier<String> text) {
    super(text.get());
  }

  public static Separator getInstance() {
    return ourInstance;
  }

  public static Separator create() {
    return ourInstance;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
