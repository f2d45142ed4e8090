/*
 * Holds the options for taking down a compose setup; makeCopy lets a caller edit a copy without
 * touching this instance.
 */
package com.intellij.docker

data class DockerComposeDownOptions @JvmOverloads constructor(
  var removeImages: DockerComposeRemoveImagesOnDown = DockerComposeRemoveImagesOnDown.NONE,
  var removeOrphans: Boolean = true,
  var removeVolumes: Boolean = false,
) {

  fun makeCopy(): DockerComposeDownOptions {
    return this.copy()
  }

}
