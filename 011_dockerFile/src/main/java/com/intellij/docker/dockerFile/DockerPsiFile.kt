package com.intellij.docker.dockerFile

import com.intellij.mock.MockPsiFile
import com.intellij.openapi.project.Project

/** A Dockerfile: its top-level children are the comments, whitespace and instructions of the file. */
open class DockerPsiFile(name: String, project: Project?) : MockPsiFile(name, DockerLanguage, project)
