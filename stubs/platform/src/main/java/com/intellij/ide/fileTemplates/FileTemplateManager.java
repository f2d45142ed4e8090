// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The project's file templates. A plug-in's internal template {@code name.ext} ships as the resource
 * {@code fileTemplates/internal/name.ext.ft}; templates can also be added with {@link #addInternalTemplate}.
 */
public class FileTemplateManager {
  private final Map<String, FileTemplate> myInternalTemplates = new ConcurrentHashMap<>();

  public static FileTemplateManager getInstance(Project project) {
    return project.getService(FileTemplateManager.class);
  }

  public void addInternalTemplate(FileTemplate template) {
    myInternalTemplates.put(template.getName(), template);
  }

  public FileTemplate getInternalTemplate(String templateName) {
    FileTemplate template = myInternalTemplates.computeIfAbsent(templateName, FileTemplateManager::loadInternalTemplate);
    if (template == null) throw new IllegalStateException("No internal template " + templateName);
    return template;
  }

  private static FileTemplate loadInternalTemplate(String templateName) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    // Looks only on the context class loader; the platform reads templates from each plug-in.
    try (java.io.InputStream stream = loader.getResourceAsStream("fileTemplates/internal/" + templateName + ".ft")) {
      if (stream == null) return null;
      String text = new String(stream.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
      int dot = templateName.lastIndexOf('.');
      String name = dot < 0 ? templateName : templateName.substring(0, dot);
      String extension = dot < 0 ? "" : templateName.substring(dot + 1);
      return new FileTemplate() {
        @Override
        public String getName() {
          return name;
        }

        @Override
        public String getExtension() {
          return extension;
        }

        @Override
        public String getText() {
          return text;
        }
      };
    }
    catch (java.io.IOException e) {
      throw new IllegalStateException("Cannot read internal template " + templateName, e);
    }
  }

  /** A code template by name; the stand-in keeps code templates with the internal ones. */
  public FileTemplate getCodeTemplate(String templateName) {
    return getInternalTemplate(templateName);
  }
}
