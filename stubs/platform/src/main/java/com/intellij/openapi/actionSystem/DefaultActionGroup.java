// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

/** An action group whose children are the actions added to it, in order. */
public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(List<? extends AnAction> actions) {
    myActions.addAll(actions);
  }

  public DefaultActionGroup(String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(java.util.function.Supplier<String> name, boolean popup) {
    // The name supplier is read once here; IntelliJ keeps it and rereads it.
    super(name.get());
    setPopup(popup);
  }

  public void addSeparator() {
    add(Separator.getInstance());
  }

  public void add(AnAction action) {
    myActions.add(action);
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }

  public final void addAction(AnAction action) {
    add(action);
  }
}
