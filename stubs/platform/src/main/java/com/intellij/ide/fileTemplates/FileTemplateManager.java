// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The project's file templates; plug-ins add their internal ones with {@link #addInternalTemplate}. */
public class FileTemplateManager {
  private final Map<String, FileTemplate> myInternalTemplates = new ConcurrentHashMap<>();

  public static FileTemplateManager getInstance(Project project) {
    return project.getService(FileTemplateManager.class);
  }

  public void addInternalTemplate(FileTemplate template) {
    myInternalTemplates.put(template.getName(), template);
  }

  public FileTemplate getInternalTemplate(String templateName) {
    FileTemplate template = myInternalTemplates.get(templateName);
    if (template == null) throw new IllegalStateException("No internal template " + templateName);
    return template;
  }
}
