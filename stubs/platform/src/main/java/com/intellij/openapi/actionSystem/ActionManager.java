// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import java.awt.FlowLayout;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The registered actions by id, and toolbars built from action groups. */
public class ActionManager {
  private final Map<String, AnAction> myActions = new ConcurrentHashMap<>();

  public static ActionManager getInstance() {
    return ApplicationManager.getApplication().getService(ActionManager.class);
  }

  public void registerAction(String actionId, AnAction action) {
    myActions.put(actionId, action);
  }

  public AnAction getAction(String actionId) {
    return myActions.get(actionId);
  }

  public String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : myActions.entrySet()) {
      if (entry.getValue() == action) return entry.getKey();
    }
    return null;
  }

  /** A toolbar with one toggle button a child action (separators left out); a click performs the action. */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // Children are read once here, so later additions never show, and each event's data context
    // answers null, unlike the host, whose toolbar re-reads the group and passes its own data
    // context.
    AnAction[] actions = group.getChildren(null);
    return new ActionToolbar() {
      @Override
      public JComponent getComponent() {
        return panel;
      }

      @Override
      public void updateActionsImmediately() {
        panel.removeAll();
        for (AnAction action : actions) {
          if (action instanceof Separator) continue;
          AnActionEvent e = AnActionEvent.createFromAnAction(action, null, place, dataId -> null);
          action.update(e);
          AbstractButton button = new JToggleButton(e.getPresentation().getText(), Toggleable.isSelected(e.getPresentation()));
          button.setEnabled(e.getPresentation().isEnabled());
          button.addActionListener(event -> action.actionPerformed(AnActionEvent.createFromAnAction(action, null, place, dataId -> null)));
          panel.add(button);
        }
        panel.revalidate();
      }
    };
  }
}
