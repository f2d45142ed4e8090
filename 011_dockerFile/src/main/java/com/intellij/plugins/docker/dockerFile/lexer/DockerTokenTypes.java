/*
 * Declares the Dockerfile token types as interface constants, each an IElementType of
 * DockerLanguage. The constants are implicitly public, static and final. The instruction keyword
 * types are gathered in DockerTokenTypeSets.COMMANDS.
 */
package com.intellij.plugins.docker.dockerFile.lexer;

import com.intellij.docker.dockerFile.DockerLanguage;
import com.intellij.psi.tree.IElementType;

/** Token types of the Dockerfile language; an instruction keyword's type is named by the keyword. */
public interface DockerTokenTypes {
  /**
   * The Kotlin object DockerLanguage is reached from Java through INSTANCE.
   */
  IElementType FROM = new IElementType("FROM", DockerLanguage.INSTANCE);
  IElementType RUN = new IElementType("RUN", DockerLanguage.INSTANCE);
  IElementType CMD = new IElementType("CMD", DockerLanguage.INSTANCE);
  IElementType LABEL = new IElementType("LABEL", DockerLanguage.INSTANCE);
  IElementType MAINTAINER = new IElementType("MAINTAINER", DockerLanguage.INSTANCE);
  IElementType EXPOSE = new IElementType("EXPOSE", DockerLanguage.INSTANCE);
  IElementType ENV = new IElementType("ENV", DockerLanguage.INSTANCE);
  IElementType ADD = new IElementType("ADD", DockerLanguage.INSTANCE);
  IElementType COPY = new IElementType("COPY", DockerLanguage.INSTANCE);
  IElementType ENTRYPOINT = new IElementType("ENTRYPOINT", DockerLanguage.INSTANCE);
  IElementType VOLUME = new IElementType("VOLUME", DockerLanguage.INSTANCE);
  IElementType USER = new IElementType("USER", DockerLanguage.INSTANCE);
  IElementType WORKDIR = new IElementType("WORKDIR", DockerLanguage.INSTANCE);
  IElementType ARG = new IElementType("ARG", DockerLanguage.INSTANCE);
  IElementType ONBUILD = new IElementType("ONBUILD", DockerLanguage.INSTANCE);
  IElementType STOPSIGNAL = new IElementType("STOPSIGNAL", DockerLanguage.INSTANCE);
  IElementType HEALTHCHECK = new IElementType("HEALTHCHECK", DockerLanguage.INSTANCE);
  IElementType SHELL = new IElementType("SHELL", DockerLanguage.INSTANCE);
  /**
   * Not an instruction keyword, so it is outside COMMANDS; the tests use it for the double quotes
   * of JSON-form strings and for the quote handler's token.
   */
  IElementType QUOTE = new IElementType("QUOTE", DockerLanguage.INSTANCE);
  /**
   * Outside COMMANDS as well; the test comment builder creates its comments with this type.
   */
  IElementType COMMENT = new IElementType("COMMENT", DockerLanguage.INSTANCE);
}
