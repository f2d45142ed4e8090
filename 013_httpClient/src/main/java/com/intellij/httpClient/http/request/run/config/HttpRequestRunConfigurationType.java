/*
 * Describes the HTTP request run configuration type to the IDE. It supplies a localized name and
 * description from the bundle, an icon, a fixed id and a help topic. It has a single factory,
 * created once in the constructor with this type as its owner. Implementing DumbAware lets the
 * platform offer it while indexes are still being built.
 */
package com.intellij.httpClient.http.request.run.config;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.openapi.project.DumbAware;

import icons.RestClientIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class HttpRequestRunConfigurationType implements ConfigurationType, DumbAware {

  /**
   * Built once per type instance. getConfigurationFactories wraps this same factory in a new
   * one-element array on every call.
   */
  private final ConfigurationFactory myFactory;

  public HttpRequestRunConfigurationType() {
    myFactory = new HttpRequestRunConfigurationFactory(this);
  }

  public static HttpRequestRunConfigurationType getInstance() {
    // Returns the instance the platform registered, so callers share it and its factory instead of
    // constructing a second type.
    return ConfigurationTypeUtil.findConfigurationType(HttpRequestRunConfigurationType.class);
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return getDisplayNameText();
  }

  @Override
  public String getConfigurationTypeDescription() {
    return getDescription();
  }

  @Override
  public Icon getIcon() {
    return RestClientIcons.Http_requests_run_configuration;
  }

  @Override
  @NotNull
  public String getId() {
    // The platform matches saved run configurations to their type by this id, so changing it
    // leaves existing configurations without a type.
    return "HttpClient.HttpRequestRunConfigurationType";
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }

  @Override
  public String getHelpTopic() {
    return "reference.dialogs.rundebug.HttpRequestRunConfigurationType";
  }

  @Nls
  private static String getDisplayNameText() {
    return RestClientBundle.message("http.request.run.configuration.name");
  }

  @Nls
  private static String getDescription() {
    return RestClientBundle.message("http.request.run.configuration.description");
  }
}
