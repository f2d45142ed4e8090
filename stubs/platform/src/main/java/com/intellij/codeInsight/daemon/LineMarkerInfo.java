// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.SeparatorPlacement;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.awt.Color;
import java.util.function.Function;

/** A gutter mark on an element: an icon with its tooltip and click handler, or a separator line. */
public class LineMarkerInfo<T extends PsiElement> {
  private final T myElement;
  private final TextRange myRange;
  private final Icon myIcon;
  private final Function<? super T, String> myTooltipProvider;
  private final GutterIconNavigationHandler<T> myNavigationHandler;
  private final GutterIconRenderer.Alignment myAlignment;
  public Color separatorColor;
  public SeparatorPlacement separatorPlacement;

  public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                        GutterIconNavigationHandler<T> navigationHandler, GutterIconRenderer.Alignment alignment) {
    myElement = element;
    myRange = range;
    myIcon = icon;
    myTooltipProvider = tooltipProvider;
    myNavigationHandler = navigationHandler;
    myAlignment = alignment;
  }

  public T getElement() {
    return myElement;
  }

  public TextRange getRange() {
    return myRange;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getLineMarkerTooltip() {
    return myTooltipProvider == null || myElement == null ? null : myTooltipProvider.apply(myElement);
  }

  public GutterIconNavigationHandler<T> getNavigationHandler() {
    return myNavigationHandler;
  }

  public GutterIconRenderer.Alignment getAlignment() {
    return myAlignment;
  }

  /** The gutter icon that shows this marker. */
  public GutterIconRenderer createGutterRenderer() {
    return myIcon == null ? null : new LineMarkerGutterIconRenderer<>(this);
  }

  /** The gutter icon of a line marker: its icon, tooltip and alignment. */
  public static class LineMarkerGutterIconRenderer<T extends PsiElement> extends GutterIconRenderer {
    /**
     * No click action is given, so clicking the icon never runs the marker's navigation handler,
     * unlike the platform, whose renderer navigates through it.
     */
    private final LineMarkerInfo<T> myInfo;

    public LineMarkerGutterIconRenderer(LineMarkerInfo<T> info) {
      myInfo = info;
    }

    public LineMarkerInfo<T> getLineMarkerInfo() {
      return myInfo;
    }

    @Override
    public Icon getIcon() {
      return myInfo.getIcon();
    }

    @Override
    public String getTooltipText() {
      return myInfo.getLineMarkerTooltip();
    }

    @Override
    public Alignment getAlignment() {
      return myInfo.getAlignment();
    }
  }
}
