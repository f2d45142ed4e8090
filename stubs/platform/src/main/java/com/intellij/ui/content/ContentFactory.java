// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import javax.swing.JComponent;

/** Makes contents. */
public class ContentFactory {
  private static final ContentFactory ourInstance = new ContentFactory();

  public static ContentFactory getInstance() {
    return ourInstance;
  }

  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    // isLockable is ignored here; IntelliJ's factory passes it on to the content it creates.
    return new ContentImpl(component, displayName);
  }

  private static final class ContentImpl extends UserDataHolderBase implements Content {
    private JComponent myComponent;
    private final String myDisplayName;
    private boolean myCloseable = true;
    private ContentManager myManager;
    private Computable<? extends JComponent> myFocusedComponent;
    private ActionGroup myActions;

    ContentImpl(JComponent component, String displayName) {
      myComponent = component;
      myDisplayName = displayName;
    }

    @Override
    public JComponent getComponent() {
      return myComponent;
    }

    @Override
    public void setComponent(JComponent component) {
      myComponent = component;
    }

    @Override
    public String getDisplayName() {
      return myDisplayName;
    }

    @Override
    public boolean isCloseable() {
      return myCloseable;
    }

    @Override
    public void setCloseable(boolean closeable) {
      myCloseable = closeable;
    }

    @Override
    public ContentManager getManager() {
      return myManager;
    }

    @Override
    public void setManager(ContentManager manager) {
      myManager = manager;
    }

    @Override
    public void setPreferredFocusedComponent(Computable<? extends JComponent> computable) {
      myFocusedComponent = computable;
    }

    @Override
    public JComponent getPreferredFocusableComponent() {
      return myFocusedComponent == null ? myComponent : myFocusedComponent.compute();
    }

    @Override
    public void setActions(ActionGroup actions, String place, JComponent contextComponent) {
      // Only the group is kept; place and contextComponent are dropped, unlike IntelliJ's content,
      // which stores them as well.
      myActions = actions;
    }

    @Override
    public void dispose() {
    }

    @Override
    public String toString() {
      return "Content[" + myDisplayName + "]";
    }
  }
}
