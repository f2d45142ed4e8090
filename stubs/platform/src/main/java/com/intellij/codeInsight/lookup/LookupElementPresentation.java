// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

/** How a lookup element shows in the completion list. */
public class LookupElementPresentation {
  private String myItemText;
  private String myTailText;
  private String myTypeText;
  private Icon myIcon;
  private Icon myTypeIcon;
  private boolean myItemTextBold;

  public static LookupElementPresentation renderElement(LookupElement element) {
    LookupElementPresentation presentation = new LookupElementPresentation();
    element.renderElement(presentation);
    return presentation;
  }

  public String getItemText() {
    return myItemText;
  }

  public void setItemText(String text) {
    myItemText = text;
  }

  public String getTailText() {
    return myTailText;
  }

  public void setTailText(String text) {
    myTailText = text;
  }

  public String getTypeText() {
    return myTypeText;
  }

  public void setTypeText(String text) {
    myTypeText = text;
  }

  public void setTypeText(String text, Icon icon) {
    myTypeText = text;
    myTypeIcon = icon;
  }

  public Icon getTypeIcon() {
    return myTypeIcon;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public boolean isItemTextBold() {
    return myItemTextBold;
  }

  public void setItemTextBold(boolean bold) {
    myItemTextBold = bold;
  }
}
