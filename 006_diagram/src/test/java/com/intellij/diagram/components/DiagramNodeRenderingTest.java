/*
 * Builds the Swing component for node a of a test diagram and checks its header, its item list and
 * the border change on selection. It then checks the simpler label component of
 * CommonDiagramExtras and its BORDERS option.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.TestDiagramBuilder;
import com.intellij.diagram.TestProvider;
import com.intellij.diagram.extras.custom.CommonDiagramExtras;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.border.CustomLineBorder;
import org.junit.jupiter.api.Test;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import static org.junit.jupiter.api.Assertions.*;

class DiagramNodeRenderingTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own builder and category
   * settings.
   */
  private final TestDiagramBuilder builder = new TestDiagramBuilder(TestProvider.registered(), "a");
  private final DiagramNode<String> node = builder.model.node("a");

  @Test
  void nodeShowsItsTitleAndTheItemsOfEnabledCategories() {
    // With FIELDS off, only a.method() of a's two items should remain in the body.
    builder.model.getNodeContentManager().setCategoryEnabled(TestProvider.FIELDS, false);
    DiagramNodeContainer container = new DiagramNodeContainer(node, builder, new Point());
    SimpleColoredComponent title = (SimpleColoredComponent)container.getHeader().getComponent(1);
    assertEquals("a", title.toString());
    JList<?> body = (JList<?>)container.getBody().getComponent(0);
    assertEquals(List.of("a.method()"), Arrays.asList(((javax.swing.DefaultListModel<?>)body.getModel()).toArray()));

    // Sizing the container first gives the image a non-zero size, since BufferedImage rejects a
    // zero width or height.
    container.setSize(container.getPreferredSize());
    BufferedImage image = new BufferedImage(container.getWidth(), container.getHeight(), BufferedImage.TYPE_INT_RGB);
    container.paint(image.getGraphics());
    LineBorder unselected = (LineBorder)container.getBorder();
    // The border is read back after painting, so the test expects selection to take effect when
    // the container paints.
    builder.setSelected(node, true);
    container.paint(image.getGraphics());
    assertNotEquals(unselected.getLineColor(), ((LineBorder)container.getBorder()).getLineColor());
  }

  @Test
  void commonExtrasDrawANodeAsALabelWithOptionalBorder() {
    CommonDiagramExtras<String> extras = new CommonDiagramExtras<>();
    JPanel wrapper = new JPanel();
    SimpleColoredComponent label = (SimpleColoredComponent)extras.createNodeComponent(node, builder, new Point(), wrapper);
    assertEquals("a", label.toString());
    // By default the wrapper gets a CustomLineBorder, and enabling BORDERS should swap it for
    // another kind of border.
    assertInstanceOf(CustomLineBorder.class, wrapper.getBorder());

    builder.model.getNodeContentManager().setCategoryEnabled(CommonDiagramExtras.BORDERS, true);
    extras.createNodeComponent(node, builder, new Point(), wrapper);
    assertFalse(wrapper.getBorder() instanceof CustomLineBorder);
  }
}
