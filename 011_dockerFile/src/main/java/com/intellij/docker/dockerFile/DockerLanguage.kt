/*
 * A Kotlin object, so Java code reaches its single instance as DockerLanguage.INSTANCE.
 */
package com.intellij.docker.dockerFile

import com.intellij.lang.Language

object DockerLanguage : Language("Dockerfile")
