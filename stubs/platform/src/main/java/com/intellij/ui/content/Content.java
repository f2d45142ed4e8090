// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;

/** One tab of a content manager: a component under a display name. */
public interface Content extends UserDataHolder, Disposable {
  JComponent getComponent();

  void setComponent(JComponent component);

  String getDisplayName();

  boolean isCloseable();

  void setCloseable(boolean closeable);

  ContentManager getManager();

  void setManager(ContentManager manager);

  void setPreferredFocusedComponent(Computable<? extends JComponent> computable);

  JComponent getPreferredFocusableComponent();

  void setActions(ActionGroup actions, String place, JComponent contextComponent);
}
