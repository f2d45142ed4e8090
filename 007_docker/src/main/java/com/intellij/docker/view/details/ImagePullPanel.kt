/*
 * A panel with a tag field and a Pull button above a read-only output area. Pull trims the tag and
 * asks the images group for an asynchronous pull, then appends each message that arrives as a
 * UTF-8 line.
 */
package com.intellij.docker.view.details

import com.intellij.docker.runtimes.DockerGroupRuntime
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.nio.charset.StandardCharsets
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextArea
import javax.swing.JTextField

/**
 * Pulls an image by its tag and shows the daemon's progress messages.
 */
class ImagePullPanel(private val project: Project, private val imagesGroup: DockerGroupRuntime.ImagesGroup) {
  private val output = JTextArea()
  private val tagField = JTextField()
  val mainPanel = JPanel(BorderLayout())

  init {
    output.isEditable = false
    val pull = JButton("Pull")
    pull.addActionListener { pull(tagField.text.trim()) }
    val top = JPanel(BorderLayout())
    top.add(tagField, BorderLayout.CENTER)
    top.add(pull, BorderLayout.EAST)
    mainPanel.add(top, BorderLayout.NORTH)
    mainPanel.add(output, BorderLayout.CENTER)
  }

  fun pull(imageTag: String) {
    // A blank tag starts no pull.
    if (imageTag.isEmpty()) return
    // Messages are drained until poll returns null, so only those already queued when the future
    // completes are shown.
    imagesGroup.asyncPullImage(imageTag).thenAccept { queue ->
      generateSequence { queue.poll() }.forEach { output.append(String(it, StandardCharsets.UTF_8) + "\n") }
    }
  }

  fun disposeTerminal() {
    output.text = ""
  }
}
