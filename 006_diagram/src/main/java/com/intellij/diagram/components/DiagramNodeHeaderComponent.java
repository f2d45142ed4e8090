/*
 * Builds the header strip shown for a diagram node: a horizontal row whose only content is a label
 * carrying the node's icon and its colored title. The constructor lays out the row, and
 * createLabel builds the label from the node and the element manager of the builder's provider.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.util.ScalableIcon;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleColoredText;
import com.intellij.util.ui.JBUI;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DiagramNodeHeaderComponent extends CellRendererPanel {

  public DiagramNodeHeaderComponent(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode<?> node) {
    setFocusable(false);
    setOpaque(true);

    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    // The glue comes before the label, so it takes up the spare width and pushes the label to the
    // trailing end of the row.
    add(Box.createHorizontalGlue());

    add(createLabel(builder, node));
  }

  protected @NotNull SimpleColoredComponent createLabel(final @NotNull DiagramBuilder builder, final @NotNull DiagramNode<?> node) {
    final Object identity = node.getIdentifyingElement();
    @SuppressWarnings("unchecked") final DiagramElementManager<Object> elementManager = (DiagramElementManager<Object>)builder.getProvider().getElementManager();

    final Icon presentableIcon = node.getIcon();
    // The icon is wrapped as a scalable icon. If the wrapper yields null, the label falls back to
    // the node's original icon.
    final ScalableIcon icon = presentableIcon != null ? ScalableIconWrapper.evaluateDeferredAndWrap(presentableIcon) : null;

    SimpleColoredComponent coloredComponent = new SimpleColoredComponent();
    coloredComponent.setBorder(JBUI.Borders.empty(3));
    coloredComponent.setIpad(JBUI.insets(0, 4));
    coloredComponent.setIcon(icon != null ? icon : presentableIcon);
    final SimpleColoredText text = elementManager.getPresentableElementTitle(identity);
    // With no title, the label shows only the icon.
    if (text != null) text.appendToComponent(coloredComponent);
    coloredComponent.setOpaque(true);
    coloredComponent.setIconOpaque(true);
    return coloredComponent;
  }
}
