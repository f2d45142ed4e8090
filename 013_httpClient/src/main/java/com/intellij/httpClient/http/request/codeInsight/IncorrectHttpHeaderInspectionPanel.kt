/*
 * Swing panel that edits the custom-header options of an HttpHeaderInspection in place: a check
 * box at the top and a scrollable text area below. Both write straight into the inspection as the
 * user edits, with no separate apply step.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.microservices.inspection.HttpHeaderInspection
import java.awt.BorderLayout
import javax.swing.JCheckBox
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/** Options of the header inspection: whether custom headers count, and the custom headers one a line. */
internal class IncorrectHttpHeaderInspectionPanel(inspection: HttpHeaderInspection) : JPanel(BorderLayout()) {
  init {
    val enabled = JCheckBox(RestClientBundle.message("http.request.inspection.custom.headers.enabled"), inspection.customHeadersEnabled)
    enabled.addActionListener { inspection.customHeadersEnabled = enabled.isSelected }
    // The headers are shown sorted, one a line, so the order of the stored set does not matter.
    val headers = JTextArea(inspection.customHeaders.sorted().joinToString("\n"))
    headers.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = update()
      override fun removeUpdate(e: DocumentEvent) = update()
      override fun changedUpdate(e: DocumentEvent) = update()
      private fun update() {
        // The set is rebuilt from the whole text on every change: lines are trimmed, blank lines
        // dropped and repeats merged, so "X-A\n\n X-A " gives {"X-A"}.
        inspection.customHeaders = headers.text.lines().map { it.trim() }.filter { it.isNotEmpty() }.toMutableSet()
      }
    })
    add(enabled, BorderLayout.NORTH)
    add(JScrollPane(headers), BorderLayout.CENTER)
  }
}
