// Stand-in of the host's API, written from this project's callers.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The severities of a project with the colours registered for them; the stand-in host registers none by itself. */
public final class SeverityRegistrar {
  private static final Map<Project, SeverityRegistrar> REGISTRARS = new ConcurrentHashMap<>();
  private final Map<HighlightSeverity, TextAttributes> myAttributes = new ConcurrentHashMap<>();

  public static SeverityRegistrar getSeverityRegistrar(Project project) {
    return REGISTRARS.computeIfAbsent(project, p -> new SeverityRegistrar());
  }

  /** The severities, the lowest first: the host's own. */
  public java.util.List<HighlightSeverity> getAllSeverities() {
    return java.util.List.of(HighlightSeverity.INFORMATION, HighlightSeverity.WEAK_WARNING, HighlightSeverity.WARNING, HighlightSeverity.ERROR);
  }

  /** The severity of the name, else null. */
  public HighlightSeverity getSeverity(String name) {
    for (HighlightSeverity severity : getAllSeverities()) {
      if (severity.getName().equals(name)) return severity;
    }
    return null;
  }

  public TextAttributes getTextAttributesBySeverity(HighlightSeverity severity) {
    return myAttributes.get(severity);
  }
}
