/*
 * Swing and settings-editor helpers for Docker deployment forms. The chainable extensions make
 * text fields read-only, put labels on the west side and wrap components with labels.
 * Visibility-aware helpers skip or clear hidden fields. withDynamicAnchorRecompute listens for
 * settings changes and aligns labeled rows on the longest visible label, and the remaining
 * functions set clickable status text and mark strings as NlsSafe.
 */
package com.intellij.docker.ui.utils

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deployment.ui.DockerCliOptionsField
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.options.SettingsEditorListener
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.PanelWithAnchor
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.StatusText
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ActionListener
import javax.swing.JComponent
import javax.swing.text.JTextComponent
import org.jetbrains.annotations.Nls

fun JTextComponent.uneditable(): JTextComponent =
  apply { isEditable = false }

fun TextFieldWithBrowseButton.uneditable(): TextFieldWithBrowseButton =
  apply { setEditable(false) }

/**
 * apply returns the receiver typed as LC, so a subclass keeps its own type through the chain.
 */
internal fun <C : JComponent, LC : LabeledComponent<C>> LC.labelToWest(): LC =
  apply { labelLocation = BorderLayout.WEST }

internal fun <C : JComponent> C.wrapToLabeledComponent(@Nls label: String): LabeledComponent<C> =
  LabeledComponent
    .create(this, label)
    .labelToWest()

internal fun <C : JComponent> C.wrapToLabeledComponentWithSuffix(
  @Nls prefix: String,
  @Nls suffix: String,
) = LabeledComponentWithSuffix(this, prefix, suffix)

/**
 * For a hidden component func is never called, so the result is null rather than the field's
 * value.
 */
internal fun <Comp : JComponent, T> Comp.ifVisibleOrNull(func: (Comp) -> T): T? =
  when {
    isVisible -> func(this)
    else -> null
  }

/**
 * A hidden field clears its value from model instead of applying it, so an option the user cannot
 * see is not carried over.
 */
internal fun LabeledComponent<out DockerCliOptionsField>.applyValueOrClearIfHidden(
  model: DockerDeploymentConfiguration,
) {
  when {
    isVisible -> {
      component.applyValueTo(model)
    }

    else -> component.clearValue(model)
  }
}

internal fun SettingsEditor<*>.withDynamicAnchorRecompute(): SettingsEditor<*> {
  // Labeled children are collected once, when this is called, so components added later are not
  // realigned.
  val components = component.components.filter { it is LabeledComponent<*> || it is LabeledComponentWithSuffix<*> }
  addSettingsEditorListener(SettingsEditorListener {
    // Visibility is read again on each settings event, so rows shown or hidden later are handled.
    val visible = components.filter { it.isVisible }
    val labels = visible.mapNotNull {
      when (it) {
        is LabeledComponent<*> -> it.label
        is LabeledComponentWithSuffix<*> -> it.label
        else -> null
      }
    }
    // align all labeled rows to the visible label with the longest text
    val maximal = labels.maxByOrNull { it.text.length }
    // Example: with visible labels of 5 and 12 characters, the 12-character label becomes the
    // anchor for every collected PanelWithAnchor row, hidden rows included.
    if (maximal != null) {
      for (c in components) {
        if (c is PanelWithAnchor) {
          c.setAnchor(maximal)
          (c.anchor as JBLabel).anchor = maximal
          c.revalidate()
          c.repaint()
        }
      }
    }
  })
  return this
}

internal fun StatusText.setText(
  @NlsContexts.StatusText text: String,
  attrs: SimpleTextAttributes = SimpleTextAttributes.LINK_ATTRIBUTES,
  listener: ActionListener,
) {
  clear().appendText(text, attrs, listener)
}

@JvmName("asNlsSafe")
@NlsSafe
fun asNlsSafe(text: String): String = text

@NlsSafe
internal fun String.nlsSafe() = this
