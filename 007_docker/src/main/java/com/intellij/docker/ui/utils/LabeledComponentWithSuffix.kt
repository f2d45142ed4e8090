/*
 * Lays out the prefix label, the component and the suffix label from west to east in a
 * BorderLayout panel, with the component filling the middle. Anchoring goes to the prefix label
 * only, so forms can line up the prefixes.
 */
package com.intellij.docker.ui.utils

import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.components.JBLabel
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/**
 * A component between a label before it and a suffix text after it, e.g. "Timeout [30] seconds".
 */
class LabeledComponentWithSuffix<C : JComponent>(val component: C, @Nls prefix: String, @Nls suffix: String) :
  JPanel(BorderLayout()), PanelWithAnchor {
  val label = JBLabel()
  private var myAnchor: JComponent? = null

  init {
    label.text = prefix
    add(label, BorderLayout.WEST)
    add(component, BorderLayout.CENTER)
    add(JBLabel().apply { text = suffix }, BorderLayout.EAST)
  }

  /**
   * Reports the label itself until an anchor has been set.
   */
  override fun getAnchor(): JComponent = myAnchor ?: label

  override fun setAnchor(anchor: JComponent?) {
    myAnchor = anchor
    label.anchor = anchor
  }
}
