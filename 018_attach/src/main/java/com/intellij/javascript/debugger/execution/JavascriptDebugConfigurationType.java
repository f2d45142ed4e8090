/*
 * Serves as the JavaScript Debug run configuration type and also as its sole factory. It answers
 * both roles with this same object, and its template configuration is a
 * JavaScriptDebugConfiguration bound to it. getTypeInstance looks up the instance the host
 * registered through ConfigurationTypeUtil instead of making a new one, so callers share that
 * object.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

/**
 * The "JavaScript Debug" run configuration type, which is also its only factory.
 */
public class JavascriptDebugConfigurationType extends ConfigurationFactory implements ConfigurationType {
  public JavascriptDebugConfigurationType() {
    // The factory gets null for its type here, and getType below answers with this object.
    super(null);
  }

  /** The instance the host registered. */
  public static JavascriptDebugConfigurationType getTypeInstance() {
    return ConfigurationTypeUtil.findConfigurationType(JavascriptDebugConfigurationType.class);
  }

  @Override
  public ConfigurationType getType() {
    return this;
  }

  @Override
  public String getId() {
    return "JavascriptDebugType";
  }

  @Override
  public String getDisplayName() {
    return "JavaScript Debug";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{this};
  }

  @Override
  public RunConfiguration createTemplateConfiguration(Project project) {
    return new JavaScriptDebugConfiguration(project, this);
  }
}
