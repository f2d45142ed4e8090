/*
 * Base for gutter markers that offer Docker run actions on a file. A subclass creates a
 * RunConfigLineMarkerInfo for an element; its renderer has no click action, and opening the popup
 * resolves the element's virtual file and asks the subclass's computeGutterPopup for actions,
 * handing it a fresh DockerRunConfigurationCreator. The static helpers let subclasses list Docker
 * accounts, skip accounts already used by existing run configurations, and merge existing and new
 * configuration actions into one group.
 */
package com.intellij.docker;

import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DockerRunLineMarkerProviderBase implements LineMarkerProvider {
    /**
     * Returns every registered remote server of the Docker cloud type.
     */
    protected static List<RemoteServer<DockerCloudConfiguration>> listAllDockerAccounts() {
        return RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance());
    }

    @Nls
    public static String getGenericTooltip() {
        return DockerBundle.message("DockerRunLineMarkerProviderBase.tooltip");
    }

    @Nullable
    protected static ActionGroup combineActions(
        @NotNull List<? extends AnAction> existingRunConfigsActions,
        @NotNull List<? extends AnAction> newRunConfigActions) {
        // For example, existing [A, B] and new [C] give A, B, separator, C; existing empty and new
        // [C] give just C; both empty give null, so no popup group is produced.
        if (existingRunConfigsActions.isEmpty() && newRunConfigActions.isEmpty()) {
            return null;
        }
        DefaultActionGroup group = new DefaultActionGroup();
        for (AnAction action : existingRunConfigsActions) {
            group.addAction(action);
        }
        if (!existingRunConfigsActions.isEmpty() && !newRunConfigActions.isEmpty()) {
            group.addAction(new Separator());
        }
        for (AnAction action : newRunConfigActions) {
            group.addAction(action);
        }
        return group;
    }

    protected static abstract class RunConfigLineMarkerInfo extends LineMarkerInfo<PsiElement> {
        /**
         * @param psi the location of the icon.
         */
        public RunConfigLineMarkerInfo(@NotNull PsiElement psi, @NotNull Icon icon) {
            // The marker covers the whole text range of psi, shows the same generic tooltip for
            // any element, and has no navigation handler.
            super(
                psi,
                psi.getTextRange(),
                icon,
                (whatever) -> getGenericTooltip(),
                null,
                GutterIconRenderer.Alignment.CENTER);
        }

        @NotNull
        public GutterIconRenderer createGutterRenderer() {
            return new LineMarkerGutterIconRenderer<PsiElement>(this) {
                @Override
                public AnAction getClickAction() {
                    // Returning null leaves no direct click action; the actions come only from
                    // getPopupMenuActions.
                    return null;
                }

                @Override
                public boolean isNavigateAction() {
                    return true;
                }

                @Override
                @Nullable
                public ActionGroup getPopupMenuActions() {
                    // The element may already be gone, and a file without a virtual file cannot be
                    // targeted, so either case yields no popup.
                    PsiElement psi = RunConfigLineMarkerInfo.this.getElement();
                    if (psi == null) {
                        return null;
                    }
                    VirtualFile vFile = Optional.ofNullable(psi.getContainingFile()).map(PsiFile::getVirtualFile).orElse(null);
                    if (vFile == null) {
                        return null;
                    }
                    // A new creator is made for each popup, bound to the element's project and the
                    // default Run executor.
                    return RunConfigLineMarkerInfo.this.computeGutterPopup(new DockerRunConfigurationCreator(psi.getProject()), vFile);
                }
            };
        }

        @Nullable
        protected abstract ActionGroup computeGutterPopup(
            @NotNull DockerRunConfigurationCreator rcc, @NotNull VirtualFile vFile);
    }

    /**
     * Keeps only accounts not named by any given run configuration; e.g. configs naming "local"
     * and none, with accounts "local" and "remote", leave just "remote".
     */
    protected static List<RemoteServer<DockerCloudConfiguration>> allServersExceptKnowns(
        @NotNull List<DockerRunConfig.Wrapper> runConfigs) {
        final Set<String> knownServerNames = distinctServerNames(runConfigs);
        final List<RemoteServer<DockerCloudConfiguration>> allServers = listAllDockerAccounts();
        return ContainerUtil.filter(
            allServers,
            server -> {
                final String name = server.getName();
                return !knownServerNames.contains(name);
            });
    }


    /**
     * Configurations without a server name are dropped, and duplicate names collapse into one set
     * entry.
     */
    private static Set<String> distinctServerNames(@NotNull Collection<DockerRunConfig.Wrapper> runConfigs) {
        return runConfigs.stream()
            .map(dockerRC -> dockerRC.getConfig().getServerName())
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
    }
}
