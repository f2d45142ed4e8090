/*
 * Paints a diagram node as a Swing panel with a header component above a body list, either
 * directly or from an offscreen image cache. paint first dims the node with an alpha composite
 * when its SELECTED_NODE_KEY user data is FALSE, then syncs the selection state, then either
 * paints directly or hands off to the cache handler. The cache handler stores one image per
 * handler in a static weak identity map, stamped with the sum of three modification counters
 * (selection, view updates, zoom). A changed stamp rebuilds the image, which refills the body
 * items and re-lays out the container before measuring it. Nodes whose scaled area exceeds a
 * registry limit get no image and are painted directly.
 */
package com.intellij.diagram.components;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.util.DiagramUtils;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.MagnifierViewMode;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.wm.impl.IdeBackgroundUtil;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.ColorUtil;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.border.CustomLineBorder;
import com.intellij.ui.paint.PaintUtil;
import com.intellij.ui.scale.JBUIScale;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.ui.ImageUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiagramNodeContainer extends CellRendererPanel {
  private final @NotNull CellRendererPanel myHeader;
  private final @NotNull CellRendererPanel myBody;
  private final @NotNull DiagramNodeBodyComponent myNodeBodyComponent;
  private final @NotNull DiagramNode<?> myNode;
  private final @NotNull DiagramBuilder myBuilder;
  private final @NotNull MyRenderCacheHandler myRenderCacheHandler;
  private final @NotNull MyColorManager       myColorManager;
  /**
   * Selection state seen at the last paint; comparing it with the graph's selection lets the
   * border and cache stamp change only on an actual transition.
   */
  private       boolean                       myIsSelected;

  /**
   * Master switch for the image cache; when off, paint always draws the component tree directly.
   */
  private static final @NotNull @NonNls String DO_USE_RENDER_CACHE_REGKEY      = "diagrams.rendering.use.render.cache";
  /**
   * Chooses a VolatileImage-backed cache over a regular image in createRenderCache.
   */
  private static final @NotNull @NonNls String DO_USE_VOLATILE_IMAGES_REGKEY   = "diagrams.rendering.use.volatile.images.for.cache";
  /**
   * Upper bound on the cache's area in scaled pixels (width times height), checked by
   * isTooLargeToCache.
   */
  private static final @NotNull @NonNls String MAX_NODE_SIZE_TO_CACHE_REGKEY = "diagrams.rendering.max.node.size.to.cache";

  public DiagramNodeContainer(final @NotNull DiagramNode<?> node, final @NotNull DiagramBuilder builder, final @NotNull Point basePointForPopup) {
    super();
    DiagramColorManager colorManager = builder.getProvider().getColorManager();
    myBuilder = builder;
    myNode = node;
    myHeader = new DiagramNodeHeaderComponent(builder, node);
    myHeader.setFont(colorManager.getNodeHeaderFont(builder));
    myNodeBodyComponent = new DiagramNodeBodyComponent(myNode, builder, basePointForPopup);
    myNodeBodyComponent.setFont(colorManager.getNodeBodyFont());
    myBody = new CellRendererPanel();
    myBody.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
    myBody.setBorder(JBUI.Borders.empty());
    myBody.setOpaque(true);
    myBody.add(myNodeBodyComponent);
    // Both helpers must be assigned before switchHeaderSeparator and getMyBorder below, since
    // those read myColorManager.
    myRenderCacheHandler = new MyRenderCacheHandler(this);
    myColorManager = new MyColorManager();

    setFocusable(false);
    setOpaque(true);
    // The header gets a bottom separator only when the body list has items; selection is taken as
    // false because nothing has been painted yet.
    switchHeaderSeparator(myNodeBodyComponent.getModel().getSize() > 0, false);
    setBorder(getMyBorder(false));

    setLayout(new BorderLayout(0, 0));
    add(myHeader, BorderLayout.NORTH);
    if (myBody.getComponentCount() > 0) {
      add(myBody, BorderLayout.CENTER);
    }
    // Runs after all children are added, so the traversal reaches the header, the body and the
    // body component and tags each with IdeBackgroundUtil.NO_BACKGROUND.
    for (JComponent c : UIUtil.uiTraverser(this).filter(JComponent.class)) {
      ComponentUtil.putClientProperty(c, IdeBackgroundUtil.NO_BACKGROUND, true);
    }
  }

  public @NotNull JPanel getHeader() {
    return myHeader;
  }

  public @NotNull JPanel getBody() {
    return myBody;
  }

  /**
   * Draws a 1-pixel bottom line under the header whose color follows the selection state, or an
   * empty border when off.
   */
  public void switchHeaderSeparator(final boolean on, final boolean isSelected) {
    myHeader.setBorder(on ? new CustomLineBorder(myColorManager.getSeparatorColor(isSelected), 0, 0, 1, 0) : JBUI.Borders.empty());
  }

  @Override
  public void paint(final Graphics g) {
    Graphics2D   g2d = (Graphics2D)g;
    if (isShadingNeeded()) {
      g2d.setComposite(myColorManager.getShadingComposite(myNode.getIdentifyingElement()));
    }

    // Done before painting so the border and the cache stamp already reflect the current
    // selection.
    updateIfSelectionChanged();
    if (GraphViewUtil.isPrintMode() ||
        GraphViewUtil.isExportMode() ||
        UIUtil.isPrinting(g) ||
        Boolean.TRUE.equals(getClientProperty("cell.editor")) ||
        !Registry.is(DO_USE_RENDER_CACHE_REGKEY)) {
      doPaintComponent(g2d);
    }
    else {
      myRenderCacheHandler.paint(g2d);
    }
  }

  private void updateIfSelectionChanged() {
    // Looks up the graph node that stands for myNode and asks the graph whether it is selected.
    boolean isCurrentlySelected = myBuilder.getGraph().isSelected(myBuilder.getNode(myNode));
    if (myIsSelected != isCurrentlySelected) {
      myIsSelected = isCurrentlySelected;
      // Bumping the selection counter changes the combined stamp, so the next getRenderCache
      // rebuilds the image with the new border.
      myRenderCacheHandler.selectionChanged();
      setBorder(getMyBorder(isCurrentlySelected));
    }
  }

  private void updateContent() {
    // Assumes the body component's model is a DefaultListModel; the list is cleared and refilled
    // with the node's current items.
    final DefaultListModel<Object> bodyComponentListModel = (DefaultListModel<Object>)myNodeBodyComponent.getModel();

    bodyComponentListModel.clear();
    bodyComponentListModel.addAll(Arrays.asList(DiagramNodeBodyComponent.getNodeItems(myNode.getIdentifyingElement(), myBuilder)));
  }

  /**
   * Recomputes colors and the separator on every call, so a cache fill picks up the current colors
   * and selection, not those from construction.
   */
  private void doPaintComponent(final @NotNull Graphics2D g) {
    final Object element = myNode.getIdentifyingElement();
    myHeader.setForeground(myColorManager.getHeaderForegroundColor(element));
    myHeader.setForcedBackground(myColorManager.getHeaderForcedBackgroundColor(element));
    switchHeaderSeparator(myNodeBodyComponent.getModel().getSize() > 0, myIsSelected);
    // Validated after the border change, because the new border can change the header's insets and
    // layout.
    myHeader.validate();
    myBody.setForcedBackground(myColorManager.getBodyBackgroundColor(element));
    super.paint(g);
  }

  private @NotNull Border getMyBorder(final boolean isSelected) {
    Color borderColor = myColorManager.getSeparatorColor(isSelected);
    // Print mode uses a 2-pixel border; otherwise the line is 1 pixel.
    return GraphViewUtil.isPrintMode() ? new LineBorder(borderColor, 2) : new LineBorder(borderColor);
  }

  private boolean isShadingNeeded() {
    // Shading needs an explicit FALSE; when the user data is absent (null), no shading is applied.
    return Boolean.FALSE.equals(myNode.getUserData(DiagramNode.SELECTED_NODE_KEY));
  }

  /**
   * A cached image plus the modification stamp it was built for; data is null when the node was
   * too large to cache.
   */
  private static final class PairObjLong<V> {
    V    data;
    long stamp;
    private PairObjLong(V data, long stamp) {
      this.data = data;
      this.stamp = stamp;
    }
  }
  private final class MyColorManager {
    private @Nullable Color getHeaderForcedBackgroundColor(final @NotNull Object element) {
      DiagramColorManager colorManager = myBuilder.getProvider().getColorManager();
      // Print mode yields null, so the header paints without a forced background.
      return GraphViewUtil.isPrintMode() ? null : colorManager.getNodeHeaderBackground(myBuilder, myNode, element);
    }

    private @NotNull Color getHeaderForegroundColor(final @NotNull Object element) {
      // The per-file tab color overrides the scheme foreground, except in print mode.
      Color headerFgOverrideColor = GraphViewUtil.isPrintMode() ? null: DiagramUtils.getFileTabForeground(element);
      Color headerFgColor = headerFgOverrideColor != null ? headerFgOverrideColor : myBuilder.getColorScheme().getDefaultForeground();
      Color headerBgColor = getHeaderForcedBackgroundColor(element);

      // If the chosen foreground does not contrast with the header background, the current theme's
      // editor foreground is tried; when that does not contrast either, the original color is
      // kept.
      if (headerBgColor != null && !ColorUtil.areContrasting(headerBgColor, headerFgColor)) {
        Color defaultFgColor = EditorColorsManager.getInstance().getSchemeForCurrentUITheme().getDefaultForeground();

        if (ColorUtil.areContrasting(headerBgColor, defaultFgColor)) return defaultFgColor;
      }

      return headerFgColor;
    }

    private @Nullable Color getBodyBackgroundColor(final @NotNull Object element) {
      DiagramColorManager colorManager = myBuilder.getProvider().getColorManager();
      // As with the header, print mode leaves the body background unforced.
      return GraphViewUtil.isPrintMode() ? null : colorManager.getNodeBackground(myBuilder, myNode, element, false);
    }

    private @NotNull Color getSeparatorColor(final boolean isSelected) {
      return myBuilder.getProvider().getColorManager().getNodeBorderColor(myBuilder, myNode, isSelected);
    }

    private @NotNull AlphaComposite getShadingComposite(final @NotNull Object element) {
      Color headerBgColor = getHeaderForcedBackgroundColor(element);
      Color bg = headerBgColor != null ? headerBgColor : myBuilder.getColorScheme().getDefaultBackground();
      // Dark backgrounds get 0.7 opacity, lighter ones 0.5, so the dimming stays visible on both.
      return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ColorUtil.isDark(bg) ? 0.7f : 0.5f);
    }
  }
  private static final class MyRenderCacheHandler {
    private final @NotNull DiagramNodeContainer     myOwner;
    private final @NotNull SimpleModificationTracker mySelectionModTracker;
    private final @NotNull ModificationTracker       myViewModTracker;
    private final @NotNull ModificationTracker       myZoomModTracker;
    private @Nullable GraphicsConfiguration          myLastGraphicsConfiguration;
    /**
     * Keyed by handler identity with weak keys, so an entry disappears once its handler is
     * unreachable; the map is shared by all nodes.
     */
    private static final @NotNull Map<MyRenderCacheHandler, PairObjLong<@Nullable Image>> OUR_CACHES = CollectionFactory.createWeakIdentityMap(20, 0.8f);
    /**
     * CEIL keeps the scaled size from falling short: a 101-pixel width at zoom 0.75 gives 75.75,
     * rounded up to 76.
     */
    private static final @NotNull PaintUtil.RoundingMode          OUR_ROUNDING_MODE = PaintUtil.RoundingMode.CEIL;

    MyRenderCacheHandler(final @NotNull DiagramNodeContainer owner) {
      myOwner = owner;
      mySelectionModTracker = new SimpleModificationTracker();
      myViewModTracker = owner.myBuilder.getPresentationModel().getModificationTrackerOfViewUpdates();
      // When the presentation model has no zoom tracker, a private tracker is used; nothing
      // increments it, so it adds 0 to the stamp.
      myZoomModTracker = Objects.requireNonNullElseGet(owner.myBuilder.getPresentationModel().getModificationTrackerOfZoomChanged(), () -> new SimpleModificationTracker());
    }

    private void selectionChanged() {
      mySelectionModTracker.incModificationCount();
    }

    private @Nullable Image getRenderCache(final double currentViewportScale) {
      // Example: selection 2, view 5, zoom 1 give stamp 8; one selection change makes it 9, which
      // no longer matches and forces a rebuild.
      long currentModStamp = mySelectionModTracker.getModificationCount() + myViewModTracker.getModificationCount() + myZoomModTracker.getModificationCount();
      // On first use the image is built with the current stamp, so the comparison below matches
      // and that fresh image is returned.
      PairObjLong<Image> cache = OUR_CACHES.computeIfAbsent(this, __ -> new PairObjLong<>(computeUpToDateCacheIfPossible(currentViewportScale),
                                                                                          currentModStamp));
      Image renderCache;

      if (cache.stamp != currentModStamp) {
        if (cache.data != null) cache.data.flush();     // If "cache.data" exists, then it's !isTooLargeToCache().
        renderCache = computeUpToDateCacheIfPossible(currentViewportScale);
        OUR_CACHES.put(this, new PairObjLong<>(renderCache, currentModStamp));
      }
      else {
        renderCache = cache.data;                       // Significant, because "cache.data" can be null.
      }
      return renderCache;
    }

    private static boolean areEqual(final double a, final double b) {
      // Scales within 0.01 count as equal, absorbing floating-point noise in transforms.
      return Math.abs(a - b) < 0.01;
    }

    public void paint(final @NotNull Graphics2D g) {
      // Saved so later image creation and VolatileImage validation target the device being painted
      // on.
      myLastGraphicsConfiguration = g.getDeviceConfiguration();
      AffineTransform currTransform = g.getTransform();
      assert areEqual(currTransform.getScaleX(), currTransform.getScaleY());

      double viewportScale = myOwner.myBuilder.getZoom();
      // A magnifier drawing at a scale that matches neither the zoom nor the zoom times the system
      // scale (e.g. zoom 1, sysScale 2, lens scale 3) would stretch the cached bitmap, so the node
      // is painted directly.
      if (myOwner.myBuilder.getGraphBuilder().getActiveMode() instanceof MagnifierViewMode &&
          !areEqual(currTransform.getScaleX(), viewportScale) &&
          !areEqual(currTransform.getScaleX(), viewportScale * JBUIScale.sysScale(myLastGraphicsConfiguration))) {
        myOwner.doPaintComponent(g);
        return;
      }

      Image image = getRenderCache(viewportScale);
      do {
        // Only VolatileImages are validated; any other image maps to -1 and falls to the default
        // branch. RESTORED means the surface is back but its pixels are lost, so it is refilled;
        // INCOMPATIBLE means a new image is needed.
        switch (image instanceof VolatileImage ? ((VolatileImage)image).validate(myLastGraphicsConfiguration) : -1) {
          case VolatileImage.IMAGE_RESTORED    -> { fillRenderCache(viewportScale, image); }
          case VolatileImage.IMAGE_INCOMPATIBLE -> {
            image.flush();
            image = computeUpToDateCacheIfPossible(viewportScale);
          }
          default -> { }
        }

        // A null image means the node is too large to cache, so it is painted directly.
        if (image == null) {
          myOwner.doPaintComponent(g);
          return;
        }
      //draw
        g.scale(1 / viewportScale, 1 / viewportScale);
        JBHiDPIVolatileImage.drawImage(g, image, 0, 0, null);
        // Restores the transform so the caller and a retry pass start from the original one.
        g.setTransform(currTransform);
      } while (image instanceof VolatileImage && ((VolatileImage)image).contentsLost());
    }

    private @Nullable Image computeUpToDateCacheIfPossible(final double viewportScale) {
      // Refilling the body and invalidating first gives the container a current size; otherwise
      // the image could be sized from stale content.
      myOwner.updateContent(); // Ensure valid J-size: needed for cache-size computation
      myOwner.forceInvalidate();
      int widthScaled  = OUR_ROUNDING_MODE.round(myOwner.getWidth()  * viewportScale);
      // Example: a 120x40 node at zoom 1.5 becomes 180x60, an area of 10800 pixels, which is then
      // checked against the registry limit.
      int heightScaled = OUR_ROUNDING_MODE.round(myOwner.getHeight() * viewportScale);
      Image result = null;
      if (!isTooLargeToCache(widthScaled, heightScaled)) {
        result = createRenderCache(widthScaled, heightScaled, myLastGraphicsConfiguration);
        fillRenderCache(viewportScale, result);
      }
      return result;
    }

    private static boolean isTooLargeToCache(final int width, final int height) {
      // The limit is read from the registry on each call, so a change applies at the next rebuild.
      return (width * height) > Registry.intValue(MAX_NODE_SIZE_TO_CACHE_REGKEY);
    }

    private static @NotNull Image createRenderCache(final int widthScaled, final int heightScaled, @Nullable GraphicsConfiguration cfg) {
      // Falls back to the default screen configuration when no device configuration has been
      // recorded yet.
      if (null == cfg) cfg = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
      if (Registry.is(DO_USE_VOLATILE_IMAGES_REGKEY)) {
        // Both branches create TYPE_INT_RGB images, which have no alpha, so fillRenderCache must
        // paint the full background before drawing the node.
        return new JBHiDPIVolatileImage(cfg, widthScaled, heightScaled, BufferedImage.TYPE_INT_RGB, 1f, OUR_ROUNDING_MODE);
      }
      else {
        return ImageUtil.createImage(cfg, widthScaled, heightScaled, BufferedImage.TYPE_INT_RGB);
      }
    }

    private void fillRenderCache(final double viewportScale, final @NotNull Image image) {
      // Validating before getGraphics makes sure the volatile surface exists for the target
      // configuration.
      if (image instanceof VolatileImage) {
        ((VolatileImage)image).validate(myLastGraphicsConfiguration);
      }

      Graphics2D g = (Graphics2D)image.getGraphics();
      try {
        g.setColor(myOwner.myBuilder.getColorScheme().getDefaultBackground());
        // The fill covers the real pixel size, because a new or restored volatile surface has
        // undefined contents.
        g.fillRect(0, 0, ImageUtil.getRealWidth(image), ImageUtil.getRealHeight(image)); // Significant for VolatileImage
        // Scaling by the zoom makes the node's layout coordinates fill the zoom-scaled image
        // exactly.
        g.scale(viewportScale, viewportScale);
        myOwner.doPaintComponent(g);
      } finally {
        // The image's graphics is disposed even if painting throws.
        g.dispose();
      }
    }
  }
}
