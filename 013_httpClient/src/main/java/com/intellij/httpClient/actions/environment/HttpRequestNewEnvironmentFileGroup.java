/*
 * Action group that offers the environment-file creation actions. On a real, non-default project,
 * a click opens a speed-search popup of the group's children. The popup is placed under the
 * hyperlink label from the data context, or at the editor's best position when there is no label.
 * If the group has no children for the event, a failure notification tied to that label is raised
 * instead.
 */
package com.intellij.httpClient.actions.environment;

import com.intellij.httpClient.actions.HttpRequestActionUtils;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpClientDataKeys;
import com.intellij.icons.AllIcons;
import com.intellij.ide.actions.NonTrivialActionGroup;
import com.intellij.openapi.actionSystem.ActionGroupUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.HyperlinkLabel;

import org.jetbrains.annotations.NotNull;

public class HttpRequestNewEnvironmentFileGroup extends NonTrivialActionGroup {

  public HttpRequestNewEnvironmentFileGroup() {
    getTemplatePresentation().setIcon(AllIcons.FileTypes.Json);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    // In the notification panel place the group is always enabled. Elsewhere the
    // NonTrivialActionGroup update decides.
    if ("HttpClient.NotificationPanel".equals(e.getPlace())) {
      e.getPresentation().setEnabled(true);
    } else {
      super.update(e);
    }
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    if (e.getProject() == null || e.getProject().isDefault()) return;

    // Emptiness is judged for this event's context, so it depends on which children are enabled
    // here.
    if (ActionGroupUtil.isGroupEmpty(this, e)) {
      HttpRequestActionUtils.notifyAboutFail(e, RestClientBundle.message("http.request.create.new.environment.file.fail.notification"),
                                             HttpClientDataKeys.CREATE_ENV_FILE_HYPERLINK_LABEL);
    } else {
      showPopup(e);
    }
  }

  private void showPopup(@NotNull AnActionEvent e) {
    // The popup's actions are updated with place "HttpClient.NotificationPanel", the same place
    // the update check above treats specially.
    final JBPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(
      RestClientBundle.message("group.HTTPClientNewEnvironmentFile.text"), this, e.getDataContext(),
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true, "HttpClient.NotificationPanel");

    HyperlinkLabel label = e.getData(HttpClientDataKeys.CREATE_ENV_FILE_HYPERLINK_LABEL);
    if (label != null) {
      popup.showUnderneathOf(label);
    } else {
      Editor editor = e.getData(CommonDataKeys.EDITOR);
      // With neither a label nor an editor in the context, the popup is created but never shown.
      if (editor != null) {
        popup.showInBestPositionFor(editor);
      }
    }
  }
}
