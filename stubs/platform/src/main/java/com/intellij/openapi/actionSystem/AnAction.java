// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

/** A user action; the host calls update to refresh it and actionPerformed when it is invoked. */
public abstract class AnAction {
  private String myText;
  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;
  private boolean myEnabledInModalContext;

  protected AnAction() {
  }

  protected AnAction(String text) {
    myText = text;
    myTemplatePresentation.setText(text);
  }

  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  protected AnAction(String text, String description, javax.swing.Icon icon) {
    this(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  protected AnAction(java.util.function.Supplier<String> text, java.util.function.Supplier<String> description, javax.swing.Icon icon) {
    // The text supplier is read once here; IntelliJ keeps it and rereads the text.
    this(text.get());
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  /** Whether the action may run while indexes are being built. */
  public boolean isDumbAware() {
    return this instanceof com.intellij.openapi.project.DumbAware;
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public final ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public final void setShortcutSet(ShortcutSet shortcutSet) {
    myShortcutSet = shortcutSet;
  }

  public final boolean isEnabledInModalContext() {
    return myEnabledInModalContext;
  }

  protected final void setEnabledInModalContext(boolean enabledInModalContext) {
    myEnabledInModalContext = enabledInModalContext;
  }

  /**
   * Binds this action's keyboard shortcuts inside the component: a keystroke pressed while the focus is in it
   * updates the action and, if it stays enabled, performs it. The binding goes when parentDisposable is disposed.
   */
  public final void registerCustomShortcutSet(javax.swing.JComponent component, com.intellij.openapi.Disposable parentDisposable) {
    component.getActionMap().put(this, new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent event) {
        AnActionEvent e = AnActionEvent.createFromAnAction(AnAction.this, null, "keyboard shortcut", dataId -> null);
        update(e);
        if (e.getPresentation().isEnabled()) AnAction.this.actionPerformed(e);
      }
    });
    for (Shortcut shortcut : myShortcutSet.getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut) {
        // Only the first keystroke is bound, so a two-key shortcut fires on its first key;
        // IntelliJ waits for both.
        component.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
          .put(((KeyboardShortcut)shortcut).getFirstKeyStroke(), this);
      }
    }
    if (parentDisposable != null) {
      com.intellij.openapi.util.Disposer.register(parentDisposable, () -> component.getActionMap().remove(this));
    }
  }

  private boolean myInjectedContext;

  /** Whether the action works on the injected language fragment at the caret rather than its host file. */
  public void setInjectedContext(boolean worksInInjected) {
    myInjectedContext = worksInInjected;
  }

  public boolean isInInjectedContext() {
    return myInjectedContext;
  }

  /** Binds the shortcuts to the component, for as long as the component lives. */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component) {
    setShortcutSet(shortcutSet);
    registerCustomShortcutSet(component, null);
  }

  public String getText() {
    return myText;
  }

  public void update(AnActionEvent e) {
  }

  public abstract void actionPerformed(AnActionEvent e);
}
