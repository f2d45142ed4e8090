/*
 * Defines the toolbar-style banner shown above HTTP request files, made of clickable labels that
 * each trigger an action by its id. The constructor builds the labels once and keeps the ones
 * later actions need in fields, and getData hands them out by data key together with the project
 * and the file. The run-all label is built by its own method, which wires its click listener,
 * tooltip and icon and places it on the west side. Actions started from the panel use the action
 * place returned by getActionPlace.
 */
package com.intellij.httpClient.http.request.notification;

import com.intellij.codeInsight.intention.IntentionActionWithOptions;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel shown above HTTP request files. It exposes the project, the file and its labels through getData, so
 * actions run from it can reach them.
 */
public class HttpClientNotificationPanel extends EditorNotificationPanel implements DataProvider {
  /**
   * Returned to actions that ask for the PROJECT data key.
   */
  private final Project myProject;
  /**
   * The file this panel is attached to, returned for the VIRTUAL_FILE data key.
   */
  private final VirtualFile myHttpRequestFile;
  /**
   * This label and the four that follow are held so that getData can hand them to actions that
   * update them, for example to change their text or visibility.
   */
  private final HyperlinkLabel myExamplesHyperlinkLabel;
  private final HyperlinkLabel myAddRequestHyperlinkLabel;
  private final HyperlinkLabel myRunAllRequestsHyperlinkLabel;
  private final HyperlinkLabel myCreateEnvFileHyperlinkLabel;
  private final @NotNull HyperlinkLabel myConvertFromHyperlinkLabel;

  public HttpClientNotificationPanel(@NotNull Project project, @NotNull VirtualFile httpRequestFile) {
    myProject = project;
    myHttpRequestFile = httpRequestFile;
    myAddRequestHyperlinkLabel = createActionLabel(
      RestClientBundle.message("action.HTTPClient.AddRequest.notification.label"), "HTTPClient.AddRequest");

    myCreateEnvFileHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.create.new.environment.file.action.toolbar"), "HTTPClientNewEnvironmentFile");

    myConvertFromHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.convert.from.toolbar"), "HTTPClient.Convert");

    // The history label is kept only in a local variable, so no data key can reach it.
    HyperlinkLabel historyHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.show.log.file.action.toolbar"), "RESTClient.ShowHistory");
    historyHyperlinkLabel.setToolTipText(RestClientBundle.message("action.RESTClient.ShowHistory.text"));

    myExamplesHyperlinkLabel = createActionLabel(
      RestClientBundle.message("http.request.open.requests.collection.action.toolbar"), "HTTPClient.OpenCollection");
    myExamplesHyperlinkLabel.setToolTipText(RestClientBundle.message("action.HTTPClient.OpenCollection.text"));

    // Built last, in a separate method, because it needs a custom listener, an icon and an
    // explicit layout position.
    myRunAllRequestsHyperlinkLabel = createRunAllActionLabel();
  }

  @Override
  public Color getBackground() {
    // Uses the shared toolbar background so the panel matches editor toolbars; the run-all label
    // also takes this colour.
    return EditorNotificationPanel.getToolbarBackground();
  }

  @Nullable
  @Override
  public IntentionActionWithOptions getIntentionAction() {
    // Returns null so that the panel offers no intention action.
    return null;
  }

  @Override
  public @Nullable Object getData(@NotNull String dataId) {
    if (CommonDataKeys.PROJECT.is(dataId)) return myProject;
    if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return myHttpRequestFile;
    if (HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL.is(dataId)) return myExamplesHyperlinkLabel;
    if (HttpClientDataKeys.ADD_REQUEST_TOOLBAR_HYPERLINK_LABEL.is(dataId)) return myAddRequestHyperlinkLabel;
    if (HttpClientDataKeys.RUN_ALL_TOOLBAR_HYPERLINK_LABEL.is(dataId)) return myRunAllRequestsHyperlinkLabel;
    if (HttpClientDataKeys.CREATE_ENV_FILE_HYPERLINK_LABEL.is(dataId)) return myCreateEnvFileHyperlinkLabel;
    if (HttpClientDataKeys.CONVERT_FROM_HYPERLINK_LABEL.is(dataId)) return myConvertFromHyperlinkLabel;
    return null;
  }

  private @NotNull HyperlinkLabel createRunAllActionLabel() {
    HyperlinkLabel hyperlinkLabel = new HyperlinkLabel(RestClientBundle.message("action.HTTPClient.RunAll.text.in.notification"), getBackground());
    hyperlinkLabel.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      protected void hyperlinkActivated(HyperlinkEvent e) {
        // Clicking runs the action registered as "HTTPClient.RunAll", which sees this panel's data
        // and action place.
        executeAction("HTTPClient.RunAll");
      }
    });
    hyperlinkLabel.setToolTipText(RestClientBundle.message("action.HTTPClient.RunAll.text"));
    hyperlinkLabel.setIcon(AllIcons.Actions.RunAll);

    // Placed in the WEST slot of the BorderLayout, so it sits at the left edge apart from the
    // other labels.
    add(BorderLayout.WEST, hyperlinkLabel);

    return hyperlinkLabel;
  }

  @Override
  protected @NotNull String getActionPlace() {
    // Action place reported to the actions triggered from this panel.
    return "HttpClient.NotificationPanel";
  }
}
