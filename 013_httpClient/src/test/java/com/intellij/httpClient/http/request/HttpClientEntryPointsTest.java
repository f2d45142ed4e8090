package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.microservices.RestClientRequestEditorNavigator;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfigurationType;
import com.intellij.microservices.http.request.NavigatorHttpRequest;
import com.intellij.mock.MockProject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HttpClientEntryPointsTest {
  @Test
  void navigatorNamesTheRequestItOpens() {
    RestClientRequestEditorNavigator navigator = new RestClientRequestEditorNavigator();
    String message = navigator.getNavigationMessage(new NavigatorHttpRequest() {
      @Override
      public String getRequestMethod() {
        return "GET";
      }

      @Override
      public String getUrl() {
        return "/users";
      }
    });
    assertEquals("Open [GET] /users in HTTP Client", message);
    assertSame(HttpRequestFileType.INSTANCE.getIcon(), navigator.getIcon());
  }

  @Test
  void runConfigurationTypeHasOneSharedFactory() {
    HttpRequestRunConfigurationType type = new HttpRequestRunConfigurationType();
    assertEquals("HttpClient.HttpRequestRunConfigurationType", type.getId());
    assertEquals("HTTP Request", type.getDisplayName());
    assertSame(type.getConfigurationFactories()[0], type.getConfigurationFactories()[0]);
    assertSame(type, type.getConfigurationFactories()[0].createTemplateConfiguration(new MockProject()).getType());
  }
}
