package com.intellij.httpClient.http.request.microservices;

import com.intellij.microservices.http.request.NavigatorHttpRequest;
import com.intellij.psi.NavigatablePsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Opens an HTTP request from an endpoint view in a request editor; subclasses say where and how. */
public abstract class RestClientRequestNavigatorBase {
  public abstract @NotNull String getId();

  protected abstract void performNavigation(@NotNull NavigatablePsiElement psiElement);

  public abstract @Nullable Icon getIcon();

  public abstract @NotNull String getDisplayText();

  public abstract boolean hasTarget();

  public abstract @NotNull String getNavigationGroupName();

  public abstract @NotNull String getNavigationMessage(@NotNull NavigatorHttpRequest request);
}
