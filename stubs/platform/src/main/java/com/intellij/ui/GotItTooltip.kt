// Stand-in of the host's API, written from this project's callers.
package com.intellij.ui

import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.util.Disposer
import java.awt.Component
import java.awt.Point
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

/**
 * A tooltip with a "Got it" button, shown at most [withShowCount] times per [id]. The stand-in host draws no balloon:
 * showing one makes a balloon object, hands it to the created-callback and keeps the point it was shown at.
 */
class GotItTooltip(val id: String, val text: String, private val parentDisposable: Disposable) {
  var header: String = ""
    private set
  private var showCount = Int.MAX_VALUE
  var maxWidth: Int = 0
    private set
  var position: Balloon.Position = Balloon.Position.below
    private set
  private var onBalloonCreated: (Balloon) -> Unit = {}

  /** Where the last balloon was shown, null before. */
  var shownAt: Point? = null
    private set

  fun withHeader(header: String): GotItTooltip = apply { this.header = header }
  fun withShowCount(count: Int): GotItTooltip = apply { showCount = count }
  fun withMaxWidth(width: Int): GotItTooltip = apply { maxWidth = width }
  fun withPosition(position: Balloon.Position): GotItTooltip = apply { this.position = position }
  fun setOnBalloonCreated(callback: (Balloon) -> Unit): GotItTooltip = apply { onBalloonCreated = callback }

  fun canShow(): Boolean = (shows[id] ?: 0) < showCount

  fun show(component: JComponent, pointProvider: (Component) -> Point) {
    if (!canShow()) return
    shows.merge(id, 1, Int::plus)
    val balloon = object : Balloon {
      private var disposed = false
      override fun hide(ok: Boolean) = dispose()
      override fun revalidate() {}
      override fun isDisposed(): Boolean = disposed
      override fun dispose() { disposed = true }
    }
    Disposer.register(parentDisposable, balloon)
    onBalloonCreated(balloon)
    shownAt = pointProvider(component)
  }

  companion object {
    /**
     * Show counts here last only while the process runs; the platform's tooltip stores them in
     * application properties, so they outlive restarts.
     */
    private val shows = ConcurrentHashMap<String, Int>()
  }
}
