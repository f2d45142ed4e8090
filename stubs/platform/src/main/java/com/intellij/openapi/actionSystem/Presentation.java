// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** How an action is shown: text, description, enabled state and client properties. */
public final class Presentation implements Cloneable {
  private String myText;
  private Supplier<String> myDescription = () -> null;
  private boolean myEnabled = true;
  private Map<String, Object> myClientProperties = new HashMap<>();

  public String getText() {
    return myText;
  }

  public void setText(String text) {
    // The text is stored as given, unlike the host, which takes a mnemonic marked with & or _ out
    // of it.
    myText = text;
  }

  /** Sets the text as the supplier gives it now. */
  public void setText(Supplier<String> text) {
    setText(text.get());
  }

  public String getDescription() {
    return myDescription.get();
  }

  public void setDescription(String description) {
    myDescription = () -> description;
  }

  public void setDescription(Supplier<String> description) {
    myDescription = description;
  }

  private javax.swing.Icon myIcon;
  private boolean myVisible = true;

  public javax.swing.Icon getIcon() {
    return myIcon;
  }

  public void setIcon(javax.swing.Icon icon) {
    myIcon = icon;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }

  public boolean isEnabledAndVisible() {
    return isEnabled() && isVisible();
  }

  public void setEnabledAndVisible(boolean enabled) {
    myEnabled = enabled;
    myVisible = enabled;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    // No property change is fired here, unlike the host's presentation, whose listeners hear each
    // change.
    myEnabled = enabled;
  }

  public Object getClientProperty(String key) {
    return myClientProperties.get(key);
  }

  public void putClientProperty(String key, Object value) {
    myClientProperties.put(key, value);
  }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation)super.clone();
      copy.myClientProperties = new HashMap<>(myClientProperties);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
