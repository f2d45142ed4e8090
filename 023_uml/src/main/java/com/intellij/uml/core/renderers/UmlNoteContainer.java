/*
 * Swing panel that draws a diagram note node. It shows the note's tooltip as read-only,
 * transparent text in a panel whose colors and font come from the provider's color manager, framed
 * by a one-pixel line with padding. While painting, it checks whether the note's graph node is
 * selected and swaps the border color when that state changes. getPopupLocation shifts a fixed
 * base point by the canvas's screen position so that context popups open at the clicked spot.
 */
package com.intellij.uml.core.renderers;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNoteNode;
import com.intellij.ui.components.JBTextArea;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;

public class UmlNoteContainer extends JPanel {

  private final @NotNull DiagramBuilder myBuilder;
  private final @NotNull DiagramNoteNode myNote;
  private final @NotNull Point myBasePoint;
  /**
   * The selection state last drawn; it starts false to match the border set in the constructor, so
   * a new border is built only when the state actually changes.
   */
  private boolean myIsSelected;

  public UmlNoteContainer(@NotNull DiagramNoteNode note, @NotNull DiagramBuilder builder, @NotNull Point point) {
    super(new BorderLayout(0, 0));
    myBuilder = builder;
    myNote = note;
    myBasePoint = point;

    DiagramColorManager colorManager = builder.getProvider().getColorManager();
    JPanel notePanel = new JPanel(new BorderLayout(0, 0));
    notePanel.setOpaque(false);
    notePanel.setFocusable(false);

    final JBTextArea noteText;
    String text = note.getTooltip();
    if (text != null) {
      // The text area is sized from the text: rows is the line count and columns is the longest
      // line, so "ab\ncde" gives 2 rows and 3 columns; an empty string gives zero rows, and
      // orElse(0) yields zero columns.
      int rows = (int)text.lines().count();
      int columLength = text.lines().mapToInt(String::length).max().orElse(0);
      noteText = new JBTextArea(text, rows, columLength);
    }
    else {
      noteText = new JBTextArea();
    }
    noteText.setFocusable(false);
    noteText.setOpaque(false);
    noteText.setForeground(colorManager.getNodeForeground(builder, (DiagramNode)note, null, false));
    noteText.setFont(colorManager.getNodeBodyFont());
    // The font is set on the line above, so the preferred size used here reflects the node body
    // font.
    noteText.setSize(noteText.getPreferredSize());
    noteText.setEditable(false);

    notePanel.add(noteText, BorderLayout.CENTER);
    add(notePanel, BorderLayout.CENTER);

    setFocusable(false);
    setOpaque(true);
    setBackground(colorManager.getNodeBackground(builder, (DiagramNode)note, null, false));
    setBorder(getMyBorder(false));
  }

  @Override
  public Point getPopupLocation(MouseEvent event) {
    Point point = myBuilder.getView().getCanvasComponent().getLocationOnScreen();
    // Worked example: base (500,300), canvas on screen at (100,50) and a click at (10,5) inside
    // the panel give the point (410,255).
    return new Point(myBasePoint.x - point.x + event.getX(), myBasePoint.y - point.y + event.getY());
  }

  @Override
  public void paint(Graphics g) {
    boolean isSelected = myBuilder.getGraph().isSelected(myBuilder.getNode((DiagramNode)myNote));
    // The border is replaced before super.paint, so the frame being painted already shows the new
    // selection color.
    if (isSelected != myIsSelected) {
      myIsSelected = isSelected;
      setBorder(getMyBorder(isSelected));
    }
    super.paint(g);
  }

  private @NotNull Border getMyBorder(boolean isSelected) {
    Color borderColor = myBuilder.getProvider().getColorManager().getNodeBorderColor(myBuilder, (DiagramNode)myNote, isSelected);
    Border border = new LineBorder(borderColor, 1);
    // Adds 5 pixels of empty space top and bottom and 10 left and right; merging with false places
    // this padding inside the line border.
    Border wrap = JBUI.Borders.empty(5, 10);
    return JBUI.Borders.merge(border, wrap, false);
  }
}
