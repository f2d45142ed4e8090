// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui;

import com.intellij.codeInsight.intention.IntentionActionWithOptions;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.UIManager;

/** A bar above an editor with a text and links that run actions. */
public class EditorNotificationPanel extends JPanel {
  private final JPanel myLinksPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

  public EditorNotificationPanel() {
    super(new BorderLayout());
    add(myLinksPanel, BorderLayout.CENTER);
  }

  private final javax.swing.JLabel myLabel = new javax.swing.JLabel();

  /** The text shown on the bar. */
  public void setText(String text) {
    myLabel.setText(text);
    if (myLabel.getParent() == null) add(myLabel, BorderLayout.WEST);
  }

  public String getText() {
    return myLabel.getText();
  }

  public static Color getToolbarBackground() {
    Color color = UIManager.getColor("ToolBar.background");
    return color != null ? color : new Color(0xF2F2F2);
  }

  /** A link that runs the action registered under {@code actionId}. */
  public HyperlinkLabel createActionLabel(String text, String actionId) {
    HyperlinkLabel label = new HyperlinkLabel(text, getBackground());
    label.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(javax.swing.event.HyperlinkEvent e) {
        executeAction(actionId);
      }
    });
    myLinksPanel.add(label);
    return label;
  }

  /** Updates the action in this panel's data context and place, and performs it if it stays enabled. */
  protected void executeAction(String actionId) {
    AnAction action = ActionManager.getInstance().getAction(actionId);
    if (action == null) return;
    DataContext dataContext = this instanceof DataProvider ? ((DataProvider)this)::getData : dataId -> null;
    AnActionEvent event = new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), getActionPlace());
    action.update(event);
    if (event.getPresentation().isEnabled()) action.actionPerformed(event);
  }

  protected String getActionPlace() {
    return "unknown";
  }

  public IntentionActionWithOptions getIntentionAction() {
    return null;
  }
}
