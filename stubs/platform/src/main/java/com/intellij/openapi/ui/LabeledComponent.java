// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.ui;

import com.intellij.ui.PanelWithAnchor;
import com.intellij.ui.components.JBLabel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** A component with a label beside or above it. */
public class LabeledComponent<Comp extends JComponent> extends JPanel implements PanelWithAnchor {
  private final JBLabel myLabel = new JBLabel();
  private Comp myComponent;
  private String myLabelLocation = BorderLayout.NORTH;
  private JComponent myAnchor;

  public LabeledComponent() {
    super(new BorderLayout());
    add(myLabel, myLabelLocation);
  }

  public static <Comp extends JComponent> LabeledComponent<Comp> create(Comp component, String text) {
    LabeledComponent<Comp> result = new LabeledComponent<>();
    result.setComponent(component);
    result.setText(text);
    return result;
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  public JBLabel getLabel() {
    return myLabel;
  }

  public Comp getComponent() {
    return myComponent;
  }

  public void setComponent(Comp component) {
    if (myComponent != null) remove(myComponent);
    myComponent = component;
    if (component != null) add(component, BorderLayout.CENTER);
  }

  public String getLabelLocation() {
    return myLabelLocation;
  }

  public void setLabelLocation(String borderConstraint) {
    remove(myLabel);
    myLabelLocation = borderConstraint;
    add(myLabel, borderConstraint);
  }

  @Override
  public JComponent getAnchor() {
    return myAnchor == null ? myLabel : myAnchor;
  }

  @Override
  public void setAnchor(JComponent anchor) {
    myAnchor = anchor;
    myLabel.setAnchor(anchor);
  }
}
