/*
 * Supplies the default node look for diagrams: each node is drawn as a single label with an icon
 * and a plain title. createNodeComponent hands off to createLabelNode, which styles the wrapper
 * panel the diagram passes in and then calls createLabel for the content. The three static
 * categories are toggles that other code can look up. BORDERS is read here through the data
 * model's node content manager to decide whether the wrapper gets a line border.
 */
package com.intellij.diagram.extras.custom;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.components.ScalableIconWrapper;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.icons.AllIcons;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StartupUiUtil;

import java.awt.Point;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class CommonDiagramExtras<T> extends DiagramExtras<T> {
  /**
   * The four booleans here, like the three used for BORDERS, are handed to DiagramCategory as they
   * stand and are not read in this class.
   */
  public static final DiagramCategory SELECTION_MODE =
    new DiagramCategory(DiagramBundle.message("category.name.show.neighbours.of.selected.nodes"), AllIcons.Graph.NodeSelectionMode, false, true, true, true);

  public static final DiagramCategory BORDERS = new DiagramCategory(DiagramBundle.message("category.name.borderless"), AllIcons.Graph.SnapToGrid, false, false, false);
  public static final DiagramCategory PATH_TO_ROOT = new DiagramCategory(DiagramBundle.message("category.name.show.paths.root.selection"), AllIcons.Hierarchy.Subtypes, false, true, true, true);

  @Override
  public @NotNull JComponent createNodeComponent(final DiagramNode<T> node, final DiagramBuilder builder, final Point basePoint, final JPanel wrapper) {
    JComponent component;
    component = createLabelNode(node, builder, wrapper);
    return component;
  }

  /**
   * Sets the border and background on the caller's wrapper but does not add the label to it.
   * Placing the returned label in the wrapper is left to the caller.
   */
  public @NotNull JComponent createLabelNode(final DiagramNode<T> node, final DiagramBuilder builder, final JPanel wrapper) {
    final DiagramNodeContentManager contentManager = builder.getDataModel().getNodeContentManager();
    // Borders are on exactly when the BORDERS category is disabled in the node content manager,
    // matching its "borderless" title.
    setNodeBorders(wrapper, !contentManager.isCategoryEnabled(BORDERS));
    // The wrapper takes the scheme's default background.
    wrapper.setBackground(builder.getColorScheme().getDefaultBackground());
    final SimpleColoredComponent label = createLabel(builder, node);
    return label;
  }

  public @NotNull SimpleColoredComponent createLabel(final DiagramBuilder builder, final DiagramNode<T> node) {
    final SimpleColoredComponent label = new SimpleColoredComponent();
    // The label is not opaque, so the wrapper background set in createLabelNode shows through
    // behind the text and icon.
    label.setOpaque(false);
    label.setIconOpaque(false);
    label.setForeground(builder.getColorScheme().getDefaultForeground());

    @SuppressWarnings("unchecked") final DiagramElementManager<T> manager = (DiagramElementManager<T>)builder.getProvider().getElementManager();

    // The element manager is cast to the node's element type so it can be queried with the node's
    // identifying element. A null title leaves the label with no text.
    final String title = manager.getElementTitle(node.getIdentifyingElement());
    if (title != null) {
      label.append(title, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, null));
    }

    final Icon presentableIcon = node.getIcon();
    // Unlike the header component, there is no fallback to the raw icon. A node without an icon
    // gets a null label icon.
    final Icon icon = presentableIcon != null ? ScalableIconWrapper.evaluateDeferredAndWrap(presentableIcon) : null;
    label.setIcon(icon);
    return label;
  }

  /**
   * Under Darcula the border line uses the foreground color, otherwise the standard border color.
   * Turning borders off sets an empty border, which replaces any border set earlier.
   */
  protected void setNodeBorders(JPanel wrapper, final boolean shouldHaveBorders) {
    if (shouldHaveBorders) {
      wrapper.setBorder(JBUI.Borders.customLine(StartupUiUtil.isUnderDarcula() ? JBColor.foreground() : JBColor.border()));
    } else {
      wrapper.setBorder(JBUI.Borders.empty());
    }
  }
}
