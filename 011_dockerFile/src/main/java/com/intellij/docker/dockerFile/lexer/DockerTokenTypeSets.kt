/*
 * Groups Dockerfile token types into TokenSet constants, so one membership check can test a token
 * against many types.
 */
package com.intellij.docker.dockerFile.lexer

import com.intellij.plugins.docker.dockerFile.lexer.DockerTokenTypes
import com.intellij.psi.tree.TokenSet

object DockerTokenTypeSets {
  /** The instruction keywords, each token type named by its keyword. */
  @JvmField
  val COMMANDS: TokenSet = TokenSet.create(
    DockerTokenTypes.FROM, DockerTokenTypes.RUN, DockerTokenTypes.CMD, DockerTokenTypes.LABEL, DockerTokenTypes.MAINTAINER,
    DockerTokenTypes.EXPOSE, DockerTokenTypes.ENV, DockerTokenTypes.ADD, DockerTokenTypes.COPY, DockerTokenTypes.ENTRYPOINT,
    DockerTokenTypes.VOLUME, DockerTokenTypes.USER, DockerTokenTypes.WORKDIR, DockerTokenTypes.ARG, DockerTokenTypes.ONBUILD,
    DockerTokenTypes.STOPSIGNAL, DockerTokenTypes.HEALTHCHECK, DockerTokenTypes.SHELL)
}
