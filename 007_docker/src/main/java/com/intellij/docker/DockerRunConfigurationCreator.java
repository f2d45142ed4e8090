/*
 * Builds Docker deploy-to-server run configurations for one project and drives them through
 * editing, registration and launch. A configuration is created either from a source type plus a
 * file or from a ready deployment source and configuration; both paths end in the overload that
 * asks the project's RunManager for temporary settings. setupAndFireDeployment and
 * openForEditingAndExecute then show the run dialog, and only a confirmed dialog leads to the
 * settings being added, selected and executed with the stored executor.
 */
package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerRunConfiguration;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerRunConfigurationCreator {
    @NotNull
    private final Project myProject;
    /**
     * May be null; then executeConfiguration does nothing and the run dialog is opened without an
     * executor.
     */
    @Nullable
    private final Executor myExecutor;

    /**
     * Uses the platform's default Run executor.
     */
    public DockerRunConfigurationCreator(@NotNull Project project) {
        this(project, DefaultRunExecutor.getRunExecutorInstance());
    }

    public DockerRunConfigurationCreator(@NotNull Project project, @Nullable Executor executor) {
        myProject = project;
        myExecutor = executor;
    }

    @NotNull
    public Project getProject() {
        return myProject;
    }

    public void setupAndFireDeployment(
        @NotNull DeploymentSource deploymentSource,
        @NotNull DockerDeploymentConfiguration deploymentConfiguration,
        @Nullable RemoteServer accountHint) {
        RunnerAndConfigurationSettings settings
            = createConfiguration(deploymentSource, deploymentConfiguration, accountHint);
        openForEditingAndExecute(settings, DockerBundle.message("DockerRunConfigurationCreator.editConfiguration.title.new"));
    }

    /**
     * When the dialog returns false nothing is stored or run; on success the settings are added
     * and selected before execution, so the launched configuration is the one the RunManager shows
     * as current.
     */
    public void openForEditingAndExecute(@NotNull RunnerAndConfigurationSettings settings, @Nls @NotNull String title) {
        if (editConfiguration(settings, title)) {
            rememberConfiguration(settings);
            executeConfiguration(settings);
        }
    }

    public void rememberConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
        RunManager runManager = getRunManager();
        runManager.addConfiguration(settings);
        runManager.setSelectedConfiguration(settings);
    }

    public void setSelectedConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
        getRunManager().setSelectedConfiguration(settings);
    }

    /**
     * A null executor makes this a no-op, so the configuration is not launched.
     */
    public void executeConfiguration(@NotNull RunnerAndConfigurationSettings settings) {
        if (myExecutor != null) {
            ProgramRunnerUtil.executeConfiguration(settings, myExecutor);
        }
    }

    public boolean editConfiguration(@NotNull RunnerAndConfigurationSettings settings, @Nls @NotNull String dialogTitle) {
        return RunDialog.editConfiguration(myProject, settings, dialogTitle, myExecutor);
    }

    @NotNull
    public RunnerAndConfigurationSettings createConfiguration(
        @NotNull DockerSingletonDeploymentSourceType sourceType, @NotNull VirtualFile sourceFile,
        @Nullable RemoteServer docker) {
        // Only checked when assertions are enabled; otherwise a server of another type passes
        // through as the account hint.
        assert docker == null || docker.getType() == DockerCloudType.getInstance() : "Docker expected: " + docker.getType();
        DeploymentSource deploymentSource = sourceType.getSingletonSource();
        DockerDeploymentConfiguration deploymentConfiguration =
            DockerCloudType.getInstance().createDeploymentConfigurator(myProject).createDefaultConfiguration(deploymentSource);
        // The default configuration gets the source file before delegation, so the overload below
        // stores an already complete deployment configuration.
        DockerDeploymentConfigurationUtilsKt.setSourceFile(myProject, deploymentConfiguration, sourceFile);
        @NotNull RunnerAndConfigurationSettings settings =
            createConfiguration(deploymentSource, deploymentConfiguration, docker);
        return settings;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public RunnerAndConfigurationSettings createConfiguration(
        @NotNull DeploymentSource deploymentSource, @NotNull DockerDeploymentConfiguration deploymentConfiguration,
        @Nullable RemoteServer accountHint) {
        DeployToServerConfigurationType configurationType = DockerCloudType.getRunConfigurationType();
        // The factory is chosen by the deployment source's type, so different source kinds are
        // created by different factories under the same Docker run configuration type.
        ConfigurationFactory configurationFactory = configurationType.getFactoryForType(deploymentSource.getType());
        RunnerAndConfigurationSettings settings =
            getRunManager().createConfiguration(configurationType.getDisplayName(), configurationFactory);
        // Settings start out temporary; rememberConfiguration is what adds them to the RunManager.
        settings.setTemporary(true);
        DeployToServerRunConfiguration<?, DockerDeploymentConfiguration> runConfiguration =
            (DeployToServerRunConfiguration<?, DockerDeploymentConfiguration>)settings.getConfiguration();
        // Without a hint the server name is left as the factory created it.
        if (accountHint != null) {
            runConfiguration.setServerName(accountHint.getName());
        }

        runConfiguration.setDeploymentSource(deploymentSource);
        runConfiguration.setDeploymentConfiguration(deploymentConfiguration);
        // The name suggested by the configuration is passed through suggestUniqueName, so it does
        // not clash with existing Docker run configurations in this project.
        runConfiguration.setName(suggestConfigurationName(runConfiguration.suggestedName()));

        return settings;
    }

    public String suggestConfigurationName(String baseName) {
        return getRunManager().suggestUniqueName(baseName, DockerCloudType.getRunConfigurationType());
    }

    private RunManager getRunManager() {
        return RunManager.getInstance(myProject);
    }
}
