/*
 * Adds gutter run and debug markers to keys in Docker Compose YAML files. getLineMarkerInfo checks
 * each scalar key, asks the compose meta-type provider what the key stands for, and returns one of
 * three markers: one for the top-level services group, one for a single service, or one for a
 * command line that a remote-debug adapter recognizes. Each marker builds its action list when it
 * is needed: matching existing run configurations first, then actions that create or fire
 * configurations for Docker servers not yet covered. A per-project Refresher listens for Docker
 * runtime changes and restarts code analysis, so single-service icons follow the current
 * deployment status.
 */
package com.intellij.docker.composeFile;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.docker.ConfigureNewRunConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.DockerIcons;
import com.intellij.docker.DockerPluginDisposable;
import com.intellij.docker.DockerRunConfigurationCreator;
import com.intellij.docker.DockerRunLineMarkerProviderBase;
import com.intellij.docker.EditExistingRunConfig;
import com.intellij.docker.FireAsTemporaryRunConfigAction;
import com.intellij.docker.RunConfigActionBase;
import com.intellij.docker.RunExistingRunConfig;
import com.intellij.docker.composeFile.i18n.DockerComposeBundle;
import com.intellij.docker.composeFile.model.v2.ComposeFileModel;
import com.intellij.docker.composeFile.model.v2.ComposeMetaTypeProvider;
import com.intellij.docker.debug.DockerBeforeRunTask;
import com.intellij.docker.debug.DockerBeforeRunTaskProvider;
import com.intellij.docker.deployment.DockerRunConfig;
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.remoteDebug.RemoteServerRequestAdapterFactory;
import com.intellij.docker.runtimes.DockerRuntimesManagerService;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.text.UniqueNameGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.jetbrains.yaml.meta.impl.YamlMetaTypeProvider;
import org.jetbrains.yaml.meta.model.YamlMetaType;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * Apart from myRefreshers, the provider keeps no state between calls; each marker computes its
 * actions from the project's run configurations when the gutter is hovered or clicked.
 */
final class ComposeFileRunLineMarkerProvider extends DockerRunLineMarkerProviderBase {
  /**
   * Holds at most one Refresher per project. An entry is added by the first single-service marker
   * in that project and removed when the project's plugin disposable is disposed.
   */
  private final Map<Project, Refresher> myRefreshers = new HashMap<>();

  @Override
  @Nullable
  public LineMarkerInfo<?> getLineMarkerInfo(@NotNull PsiElement psi) {
    // An element with no AST node cannot be checked for its token type, so it gets no marker.
    final ASTNode node = psi.getNode();
    if (node == null) {
      return null;
    }
    // Only the key token gets a marker, not the whole key-value or its children, so each key line
    // carries at most one icon.
    if (node.getElementType() != YAMLTokenTypes.SCALAR_KEY) {
      return null;
    }
    if (!(psi.getParent() instanceof YAMLKeyValue)) {
      return null;
    }
    // Keys in YAML files that are not compose files are left alone.
    if (!ComposeFileUtil.isFromComposeFile(psi)) {
      return null;
    }
    final YAMLKeyValue keyValue = (YAMLKeyValue)psi.getParent();
    // A null meta type means the compose model does not recognize this key, for example a key
    // under a service that has no marker role.
    final YamlMetaTypeProvider.MetaTypeProxy meta = ComposeMetaTypeProvider.getInstance().getKeyValueMetaType(keyValue);
    if (meta == null) {
      return null;
    }
    final YamlMetaType type = meta.getMetaType();
    // The meta type alone picks the marker kind; any type other than these three gives no marker.
    if (type instanceof ComposeFileModel.Markers.TopLevelServicesGroup) {
      return new AllServicesLineMarkerInfo(psi);
    }
    if (type instanceof ComposeFileModel.Markers.SingleComposeService) {
      // The refresher is installed before the marker is built, so later changes in runtime state
      // rerun the analysis and recompute the status icon.
      setupRefresher(psi);
      return new ServiceLineMarkerInfo(
        psi,
        keyValue.getKeyText(),
        getServiceStatus(keyValue)
      );
    }
    // Both the service name and the built command line are required. buildForCommandLine can still
    // return null when no debug adapter recognizes the command.
    if (type instanceof ComposeFileModel.Markers.RemoteCommand) {
      final ComposeFileModel.Markers.RemoteCommand typeImpl = (ComposeFileModel.Markers.RemoteCommand)type;
      final String serviceName = typeImpl.getServiceName(keyValue);
      final String command = typeImpl.buildCommandLine(keyValue);
      return command == null || serviceName == null ? null : DebugLineMarkerInfo.buildForCommandLine(psi, serviceName, command);
    }
    return null;
  }

  /**
   * The removal hook is registered before the entry is added, so the map entry is dropped together
   * with the Refresher, which registers itself on the same disposable.
   */
  private void setupRefresher(@NotNull PsiElement psi) {
    final Project project = psi.getProject();
    if (!myRefreshers.containsKey(project)) {
      Disposer.register(DockerPluginDisposable.getInstance(project), () -> myRefreshers.remove(project));
      myRefreshers.put(project, new Refresher(project));
    }
  }

  /**
   * Short accessor for the compose deployment source type that every lookup and creation call in
   * this provider uses.
   */
  private static DockerComposeDeploymentSourceType COMPOSE() {
    return DockerComposeDeploymentSourceType.getInstance();
  }

  /**
   * An empty service list means the configuration brings up the whole compose file, so it counts
   * as an all-services configuration.
   */
  private static boolean isForAllServices(@NotNull final DockerRunConfig.Wrapper runConfig) {
    return runConfig.getDeploymentConfiguration().getServices().isEmpty();
  }

  /**
   * Matches only configurations aimed at exactly this service: ["web"] with "web" gives true, but
   * ["web", "db"] gives false because the size check fails.
   */
  private static boolean isForOnlyService(@NotNull final DockerRunConfig.Wrapper runConfig,
                                          @NotNull final String serviceName) {
    final List<String> services = runConfig.getDeploymentConfiguration().getServices();
    return services.size() == 1 && services.contains(serviceName);
  }

  /**
   * Returns null when no compose project name can be derived, when no runtimes manager is active,
   * or when the manager reports no status for this service.
   */
  @Nullable
  private static DockerRuntimesManagerService.ComposeServiceStatus getServiceStatus(@NotNull final YAMLKeyValue service) {
    final String serviceName = service.getKeyText();
    final String projectName = ComposeFileUtil.getComposeProjectName(service);
    if (projectName == null) {
      return null;
    }
    return Optional.ofNullable(DockerRuntimesManagerService.getInstance().getActiveManager())
      .map(manager -> manager.findComposeServiceStatus(projectName, serviceName))
      .orElse(null);
  }

  /**
   * DEPLOYED shows a restart icon and FAILED a warning-coloured icon. Any other status falls back
   * to the plain run icon.
   */
  @NotNull
  private static Icon getServiceActionIcon(@NotNull final DockerRuntimesManagerService.ComposeServiceStatus status) {
    switch (status) {
      case DEPLOYED: return AllIcons.Actions.Restart;
      case FAILED:   return AllIcons.RunConfigurations.TestState.Yellow2;
      default:       return AllIcons.RunConfigurations.TestState.Run;
    }
  }

  /**
   * Clears and refills the list returned by getServices in place, then renames the run
   * configuration from the updated deployment configuration, so the suggested name reflects the
   * single service.
   */
  private static void setupOneComposeService(@NotNull final DockerRunConfig.Wrapper runConfig,
                                             @NotNull final String service) {
    final DockerDeploymentConfiguration deployConfig = runConfig.getDeploymentConfiguration();
    final List<String> services = deployConfig.getServices();
    services.clear();
    services.add(service);

    runConfig.getSettings().setName(COMPOSE().suggestConfigurationName(deployConfig));
  }

  /**
   * Marker on the top-level services key. Its actions bring up every service in the compose file.
   */
  private static class AllServicesLineMarkerInfo extends MostlySingleActionLineMarkerInfo {
    protected AllServicesLineMarkerInfo(@NotNull PsiElement psi) {
      super(psi, AllIcons.RunConfigurations.TestState.Run_run);
    }

    @Nullable
    @Override
    protected ActionGroup computeAllActions(@NotNull DockerRunConfigurationCreator helper,
                                            @NotNull VirtualFile sourceFile) {
      // Only existing compose configurations with an empty service list are offered here, so a
      // single-service configuration never shows up on the services key.
      List<DockerRunConfig.Wrapper> foundConfigs =
        ContainerUtil.filter(DockerRunConfig.Wrapper.dockerConfigs(helper.getProject(), sourceFile, COMPOSE()),
                             config -> isForAllServices(config));

      List<AnAction> knownsGroup = new LinkedList<>();
      List<AnAction> unknownsGroup = new LinkedList<>();

      for (DockerRunConfig.Wrapper nextFound : foundConfigs) {
        knownsGroup.add(new RunExistingRunConfig(helper, nextFound));
      }

      // The list of Docker accounts is fetched again on every computation, so connecting a new
      // server changes the menu the next time it is opened.
      final List<RemoteServer<DockerCloudConfiguration>> allAccounts = listAllDockerAccounts();

      // With no Docker server registered, the one action opens a new configuration for the user to
      // fill in, with no server selected.
      if (allAccounts.isEmpty()) {
        // not logined into any Docker: let users configure ane
        AnAction theOnlyAction = new ConfigureNewRunConfig(helper, sourceFile, COMPOSE(), null);
        theOnlyAction.getTemplatePresentation().setIcon(DockerIcons.Docker);
        unknownsGroup.add(theOnlyAction);
      }
      else {
        // When accounts exist, temporary-run actions are offered only for the servers returned by
        // allServersExceptKnowns for the found configurations.
        List<RemoteServer<DockerCloudConfiguration>> remainingServers = allServersExceptKnowns(foundConfigs);
        for (RemoteServer<DockerCloudConfiguration> nextDocker : remainingServers) {
          unknownsGroup.add(new FireAsTemporaryRunConfigAction(helper, sourceFile, COMPOSE(), nextDocker));
        }
      }

      // Existing configurations are listed before the offers for new ones.
      return combineActions(knownsGroup, unknownsGroup);
    }

    @Nullable
    @Override
    public String getLineMarkerTooltip() {
      // When there are several actions there is no tooltip, so the popup menu is what the user
      // sees.
      return getActionIfTheOnly() == null ? null : DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.AllServicesLineMarkerInfo.tooltip");
    }
  }

  /**
   * Marker on one service key. Its icon reflects that service's runtime status at the time the
   * marker was built.
   */
  private static class ServiceLineMarkerInfo extends MostlySingleActionLineMarkerInfo {
    @NotNull
    private final String myServiceName;
    @Nullable
    private final DockerRuntimesManagerService.ComposeServiceStatus myServiceStatus;

    ServiceLineMarkerInfo(@NotNull PsiElement psi,
                          @NotNull String serviceName,
                          @Nullable DockerRuntimesManagerService.ComposeServiceStatus serviceStatus) {
      // With an unknown status, the marker shows the plain run icon.
      super(psi, serviceStatus == null ? AllIcons.RunConfigurations.TestState.Run : getServiceActionIcon(serviceStatus));
      myServiceName = serviceName;
      myServiceStatus = serviceStatus;
    }

    @Nullable
    @Override
    protected ActionGroup computeAllActions(@NotNull DockerRunConfigurationCreator helper,
                                            @NotNull VirtualFile sourceFile) {
      // Configurations that list this service together with others are left out; only exact
      // single-service configurations are reused.
      List<DockerRunConfig.Wrapper> forThisService =
        ContainerUtil.filter(DockerRunConfig.Wrapper.dockerConfigs(helper.getProject(), sourceFile, COMPOSE()),
                             config -> isForOnlyService(config, myServiceName));

      List<AnAction> knownsGroup = new LinkedList<>();
      for (DockerRunConfig.Wrapper nextFound : forThisService) {
        knownsGroup.add(new RunExistingRunConfig(helper, nextFound));
      }

      List<AnAction> unknownsGroup = new LinkedList<>();
      final List<RemoteServer<DockerCloudConfiguration>> allAccounts = listAllDockerAccounts();

      if (allAccounts.isEmpty()) {
        // not logined into any Docker: let users configure ane
        AnAction theOnlyAction = new ConfigureServiceRunConfig(helper, sourceFile, myServiceName, null);
        theOnlyAction.getTemplatePresentation().setIcon(DockerIcons.Docker);
        unknownsGroup.add(theOnlyAction);
      }
      else {
        // propose to create a new configuration ONLY for Docker instances that are currently unknown
        for (RemoteServer<DockerCloudConfiguration> nextDocker : allServersExceptKnowns(forThisService)) {
          // Each remaining server gets an action that brings up only this service as a temporary
          // configuration.
          unknownsGroup.add(new UpOneServiceAsTemporaryAction(helper, sourceFile, myServiceName, nextDocker));
        }
      }

      return combineActions(knownsGroup, unknownsGroup);
    }

    @Nullable
    @Override
    public String getLineMarkerTooltip() {
      // A tooltip appears only when the click runs a single action directly. It says restart for a
      // deployed service and up otherwise.
      if (getActionIfTheOnly() != null) {
        return myServiceStatus == DockerRuntimesManagerService.ComposeServiceStatus.DEPLOYED
               ? DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.restart.tooltip", myServiceName)
               : DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.ServiceLineMarkerInfo.up.tooltip", myServiceName);
      }
      return null;
    }
  }

  /**
   * Temporary compose run that deploys a single service. Its menu text carries the target server
   * name.
   */
  private static class UpOneServiceAsTemporaryAction extends FireAsTemporaryRunConfigAction {
    private final String myService;

    UpOneServiceAsTemporaryAction(@NotNull DockerRunConfigurationCreator helper,
                                  @NotNull VirtualFile sourceFile,
                                  @NotNull String service,
                                  @NotNull RemoteServer<DockerCloudConfiguration> docker) {
      super(helper, sourceFile, COMPOSE(), docker);
      myService = service;
      getTemplatePresentation().setText(
        DockerComposeBundle.messagePointer("ComposeFileRunLineMarkerProvider.UpOneServiceAsTemporaryAction.text", docker.getName()));
    }

    @Override
    protected void customize(DockerRunConfig.Wrapper runConfig) {
      setupOneComposeService(runConfig, myService);
    }
  }

  private static class ConfigureServiceRunConfig extends ConfigureNewRunConfig {
    @NotNull
    private final String myService;

    ConfigureServiceRunConfig(@NotNull DockerRunConfigurationCreator helper,
                              @NotNull VirtualFile sourceFile,
                              @NotNull String service,
                              @Nullable RemoteServer<DockerCloudConfiguration> docker) {
      super(helper, sourceFile, COMPOSE(), docker);
      myService = service;
    }

    @Override
    protected void customize(@NotNull DockerRunConfig.Wrapper wrapper) {
      // The base customization runs first, so the single-service list and the name set afterwards
      // win over whatever the base sets.
      super.customize(wrapper);
      setupOneComposeService(wrapper, myService);
    }
  }

  /**
   * A click runs the action directly when exactly one is available; otherwise the renderer has no
   * click action and the popup menu lists all of them.
   */
  private static abstract class MostlySingleActionLineMarkerInfo extends LineMarkerInfo<PsiElement> {
    private final DockerRunConfigurationCreator myHelper;
    private final VirtualFile mySourceFile;

    MostlySingleActionLineMarkerInfo(@NotNull PsiElement psi, @NotNull Icon icon) {
      this(psi, icon, DefaultRunExecutor.getRunExecutorInstance());
    }

    MostlySingleActionLineMarkerInfo(@NotNull PsiElement psi, @NotNull Icon icon, @NotNull Executor executor) {
      // The marker covers the whole key text, with no tooltip provider and no navigation handler;
      // tooltips come from the overridden getLineMarkerTooltip.
      super(psi, psi.getTextRange(), icon, null, null, GutterIconRenderer.Alignment.CENTER);
      // The executor picked here, run or debug, is the one the helper uses for every action this
      // marker creates.
      myHelper = new DockerRunConfigurationCreator(psi.getProject(), executor);
      mySourceFile = Optional.ofNullable(psi.getContainingFile()).map(PsiFile::getVirtualFile).orElse(null);
    }

    @Override
    @Nullable
    public String getLineMarkerTooltip() {
      AnAction theOnly = getActionIfTheOnly();
      if (theOnly == null) {
        return null;
      }
      Presentation presentation = theOnly.getTemplatePresentation();
      // The action's description is preferred, and its text is used when the description is null.
      return Optional.ofNullable(presentation.getDescription()).orElseGet(presentation::getText);
    }

    @NotNull
    @Override
    public GutterIconRenderer createGutterRenderer() {
      // The renderer asks the marker again on every click and popup, so the actions reflect the
      // run configurations at that moment, not those at highlighting time.
      return new LineMarkerGutterIconRenderer<PsiElement>(this) {
        @Nullable
        @Override
        public AnAction getClickAction() {
          return getActionIfTheOnly();
        }

        @Override
        public boolean isNavigateAction() {
          // Marks the icon as clickable even when there are several actions, so the click can
          // still reach the popup.
          return true;
        }

        @Nullable
        @Override
        public ActionGroup getPopupMenuActions() {
          return computeAllActions(myHelper, mySourceFile);
        }
      };
    }

    @Nullable
    protected abstract ActionGroup computeAllActions(@NotNull DockerRunConfigurationCreator helper,
                                                     @NotNull VirtualFile sourceFile);

    @Nullable
    protected AnAction getActionIfTheOnly() {
      // Rebuilds the full action group on each call. For example, one matching configuration and
      // an empty unknowns group give one child, so that configuration runs on click; any other
      // count gives null.
      AnAction[] actions = Optional.ofNullable(computeAllActions(myHelper, mySourceFile))
        .map(ag -> ag.getChildren(null)).orElse(AnAction.EMPTY_ARRAY);
      return actions.length == 1 ? actions[0] : null;
    }
  }

  /**
   * Turns runtime events from the Docker runtimes manager into analysis restarts for one project,
   * which recomputes the service status icons.
   */
  private static class Refresher implements DockerRuntimesManagerService.DockerRuntimesListener, Disposable {
    private final Project myProject;
    private MessageBusConnection myBusConnection;

    Refresher(@NotNull Project project) {
      myProject = project;

      // Ties this listener's lifetime to the project's plugin disposable, so the bus connection is
      // closed with it.
      Disposer.register(DockerPluginDisposable.getInstance(project), this);
      // The connection is on the application bus, so runtime events from any manager restart
      // analysis in every project that has a Refresher.
      myBusConnection = ApplicationManager.getApplication().getMessageBus().connect();
      myBusConnection.subscribe(DockerRuntimesManagerService.DOCKER_RUNTIMES_MANAGER_TOPIC, this);
    }

    @Override
    public void dispose() {
      // The null guard makes a second dispose call harmless after the connection has been cleared.
      if (myBusConnection == null) {
        return;
      }

      myBusConnection.disconnect();
      myBusConnection = null;
    }

    @Override
    public void connectionChanged(@NotNull DockerRuntimesManagerService.DockerRuntimesManager manager, boolean nowConnected) {
      // A change in connection state can change every service's status, so all markers are
      // recomputed.
      restartDaemon();
    }

    @Override
    public void runtimesRefreshed(@NotNull DockerRuntimesManagerService.DockerRuntimesManager manager,
                                  @NotNull DockerRuntimesManagerService.DockerRuntimesListener.Delta delta) {
      restartDaemon();
    }

    private void restartDaemon() {
      // Events can arrive after the project closes; restarting analysis then is skipped.
      if (!myProject.isDisposed()) {
        DaemonCodeAnalyzer.getInstance(myProject).restart();
      }
    }
  }

  /**
   * Marker on a command that a remote-debug adapter recognizes. It offers to debug existing
   * configurations or to create a debug configuration that first brings up the compose service.
   */
  private static final class DebugLineMarkerInfo extends MostlySingleActionLineMarkerInfo {

    @NotNull
    private final RemoteServerRequestAdapterFactory myFactory;
    @NotNull
    private final String myServiceName;
    @NotNull
    private final RemoteServerRequestAdapterFactory.CommandLineAdjuster myAdjuster;
    @NotNull
    private final String myBaseCommand;

    /**
     * Returns null, so no marker is shown, when no adapter factory matches the command, the
     * factory gives no adjuster, the adjuster has no configuration type, or no Docker account is
     * registered.
     */
    @Nullable
    static DebugLineMarkerInfo buildForCommandLine(@NotNull PsiElement psi, @NotNull final String service, @NotNull String command) {
      final RemoteServerRequestAdapterFactory factory = RemoteServerRequestAdapterFactory.findAdapterFactory(command);
      if (factory == null) {
        return null;
      }
      final RemoteServerRequestAdapterFactory.CommandLineAdjuster adjuster = factory.recognizeCommandLine(command);
      if (adjuster == null) {
        return null;
      }
      final ConfigurationType type = adjuster.getConfigurationType();
      if (type == null) {
        return null;
      }
      else if (listAllDockerAccounts().isEmpty()) {
        return null;
      }
      else {
        return new DebugLineMarkerInfo(psi, service, factory, adjuster, command);
      }
    }

    private DebugLineMarkerInfo(@NotNull PsiElement psi,
                                @NotNull String serviceName,
                                @NotNull RemoteServerRequestAdapterFactory factory,
                                @NotNull RemoteServerRequestAdapterFactory.CommandLineAdjuster adjuster,
                                @NotNull String baseCommand) {
      // The debug executor is passed so that running an existing configuration from this marker
      // starts it in debug mode.
      super(psi, AllIcons.Actions.StartDebugger, DefaultDebugExecutor.getDebugExecutorInstance());
      myFactory = factory;
      myServiceName = serviceName;
      myAdjuster = adjuster;
      myBaseCommand = baseCommand;
    }

    @NotNull
    @Override
    protected ActionGroup computeAllActions(@NotNull DockerRunConfigurationCreator helper, @NotNull VirtualFile sourceFile) {
      DefaultActionGroup result = new DefaultActionGroup();
      // Each matching existing configuration gets a debug action and an edit action, which gives
      // two entries per configuration, so the click shortcut only applies when the group holds a
      // single create action.
      List<RunnerAndConfigurationSettings> existings = findExistingDebugRunConfigs(helper, sourceFile);
      for (RunnerAndConfigurationSettings next : existings) {
        result.add(new DebugExistingRunConfigAction(helper, next));
        result.add(new EditExistingRunConfig(helper, next));
      }

      final RemoteServer<DockerCloudConfiguration> firstDocker = ContainerUtil.getFirstItem(listAllDockerAccounts());
      // The create action appears only when at least one account is present and no matching debug
      // configuration exists, so repeated clicks do not offer duplicates.
      if (firstDocker != null && existings.isEmpty()) {
        // only if there's something that *looks like* a Docker registered and there is no run configuration already
        final List<DockerRunConfig.Wrapper> dockerRunConfigWrappers = DockerRunConfig.Wrapper.dockerConfigs(helper.getProject(),
                                                                                                           sourceFile,
                                                                                                           COMPOSE());
        final Supplier<DockerRunConfig.Wrapper> dockerRunConfig;
        // The supplier defers the work: a new compose configuration is created and remembered only
        // when the create action actually runs. If compose configurations for this file already
        // exist, the first one is used instead.
        if (dockerRunConfigWrappers.isEmpty()) {
          dockerRunConfig = () -> {
            final RunnerAndConfigurationSettings config = helper.createConfiguration(COMPOSE(), sourceFile, firstDocker);
            helper.rememberConfiguration(config);
            return DockerRunConfig.Wrapper.wrapIfDocker(config);
          };
        }
        else {
          dockerRunConfig = () -> ContainerUtil.getFirstItem(dockerRunConfigWrappers);
        }
        result.add(new CreateNewDebugRunConfigAction(helper, myFactory, myServiceName, myAdjuster, myBaseCommand, dockerRunConfig));
      }
      return result;
    }

    private List<RunnerAndConfigurationSettings> findExistingDebugRunConfigs(@NotNull DockerRunConfigurationCreator helper,
                                                                             @NotNull VirtualFile sourceFile) {
      // Without a configuration type there is nothing to search, so the result is empty.
      final ConfigurationType type = myAdjuster.getConfigurationType();
      if (type == null) {
        return Collections.emptyList();
      }
      final RunManager runManager = RunManager.getInstance(helper.getProject());
      final List<RunnerAndConfigurationSettings> result = new LinkedList<>();
      for (RunnerAndConfigurationSettings next : runManager.getConfigurationSettingsList(type)) {
        // A configuration counts as existing only when its single Docker before-run task targets
        // this compose file and this service.
        final DockerBeforeRunTask task = findDockerBeforeRunTask(next.getConfiguration());
        if (task != null && task.isForSourceFileAndType(sourceFile, COMPOSE()) &&
            task.isForComposeService(myServiceName)) {
          result.add(next);
        }
      }
      return result;
    }

    private static DockerBeforeRunTask findDockerBeforeRunTask(@NotNull RunConfiguration configuration) {
      final List<DockerBeforeRunTask> tasks = configuration.getBeforeRunTasks().stream()
        .map(task -> ObjectUtils.tryCast(task, DockerBeforeRunTask.class))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
      // Zero Docker tasks, or more than one, give null, so such configurations are never matched.
      return tasks.size() == 1 ? tasks.get(0) : null;
    }
  }

  /**
   * Creates a debug configuration of the adjuster's type whose before-run step brings up the
   * compose service, then opens it for editing.
   */
  private static class CreateNewDebugRunConfigAction extends RunConfigActionBase {
    @NotNull
    private final RemoteServerRequestAdapterFactory myAdapterFactory;
    @NotNull
    private final String myServiceName;
    @NotNull
    private final RemoteServerRequestAdapterFactory.CommandLineAdjuster myAdjuster;
    @NotNull
    private final String myBaseCommand;
    @NotNull
    private final Supplier<DockerRunConfig.Wrapper> myDockerRunConfig;

    CreateNewDebugRunConfigAction(@NotNull DockerRunConfigurationCreator helper,
                                  @NotNull RemoteServerRequestAdapterFactory factory,
                                  @NotNull String serviceName,
                                  @NotNull RemoteServerRequestAdapterFactory.CommandLineAdjuster adjuster,
                                  @NotNull String baseCommand,
                                  @NotNull Supplier<DockerRunConfig.Wrapper> dockerRunConfig) {
      super(helper);
      myAdapterFactory = factory;
      myServiceName = serviceName;
      myAdjuster = adjuster;
      myBaseCommand = baseCommand;
      myDockerRunConfig = dockerRunConfig;

      final ConfigurationType type = myAdjuster.getConfigurationType();
      // buildForCommandLine already rejected a null configuration type, so it is present whenever
      // this action exists.
      assert type != null;
      getTemplatePresentation()
        .setText(DockerComposeBundle.messagePointer("ComposeFileRunLineMarkerProvider.CreateNewDebugRunConfigAction.text",
                                                    type.getDisplayName()));
      getTemplatePresentation().setIcon(AllIcons.Actions.StartDebugger);
    }

    @Override
    public void execute() {
      final Project project = getProject();
      final RunManager runManager = RunManager.getInstance(project);
      final ConfigurationType type = myAdjuster.getConfigurationType();
      assert type != null;
      // A unique name avoids clashing with existing configurations of the same type.
      final String name = chooseName(runManager, type);
      final RunnerAndConfigurationSettings hostRunConfig = runManager.createConfiguration(name, type.getClass());
      final DockerBeforeRunTaskProvider provider = DockerBeforeRunTaskProvider.getInstance(getProject());
      // The task is created for this configuration, and the assertion records that the provider
      // must support every type reaching this point.
      final DockerBeforeRunTask task = provider.createTask(hostRunConfig.getConfiguration());
      assert task != null : "For run configuration type: " + type;
      // make it specific:
      myAdapterFactory.bind(task.getRequest(), hostRunConfig.getConfiguration());
      task.setTargetRunConfig(getTargetRunConfig());
      // Clearing the custom command and skipping the health-check wait leave the service's command
      // to the adapter binding.
      task.setCustomCommand(null);
      task.setWaitForHealthCheck(false);
      // The existing before-run tasks are copied and kept, and the Docker task is appended so it
      // runs after them.
      final List<BeforeRunTask<?>> tasks = new ArrayList<>(hostRunConfig.getConfiguration().getBeforeRunTasks());
      tasks.add(task);
      hostRunConfig.getConfiguration().setBeforeRunTasks(tasks);
      // and let users to proceed with editing:
      getHelper().openForEditingAndExecute(hostRunConfig,
                                           DockerComposeBundle.message("ComposeFileRunLineMarkerProvider.CreateNewDebugRunConfigAction.dialogTitle",
                                                                       type.getDisplayName()));
    }

    @Nullable
    private DockerBeforeRunTask.TargetRunConfig getTargetRunConfig() {
      // Calling the supplier here may create and remember a compose configuration. A null wrapper
      // leaves the task with no target.
      final DockerRunConfig.Wrapper wrapper = myDockerRunConfig.get();
      return wrapper == null
             ? null
             : new DockerBeforeRunTask.TargetComposeRunConfig(wrapper.getConfig(), myServiceName);
    }

    /**
     * The base name is the type's display name followed by " with compose". The generator accepts
     * the first candidate not taken by a configuration of this type.
     */
    private static String chooseName(RunManager runManager, ConfigurationType type) {
      final Set<String> existingNames = runManager.getConfigurationsList(type).stream().map(RunProfile::getName).collect(Collectors.toSet());
      String baseName = type.getDisplayName() + " with compose";
      return UniqueNameGenerator.generateUniqueName(baseName, "", "", given -> !existingNames.contains(given));
    }
  }

  /**
   * Runs an existing matching configuration through the helper from the debug marker, so it starts
   * with the debug executor.
   */
  private static class DebugExistingRunConfigAction extends RunConfigActionBase {
    @NotNull
    private final RunnerAndConfigurationSettings myRunConfig;

    DebugExistingRunConfigAction(@NotNull DockerRunConfigurationCreator helper,
                                 @NotNull RunnerAndConfigurationSettings runConfig) {
      super(helper);
      myRunConfig = runConfig;
      getTemplatePresentation()
        .setText(DockerComposeBundle.messagePointer("ComposeFileRunLineMarkerProvider.DebugExistingRunConfigAction.text",
                                                    myRunConfig.getName()));
      getTemplatePresentation().setIcon(AllIcons.Actions.StartDebugger);
    }

    @Override
    public void execute() {
      // Runs the stored configuration as it is, without opening the editor.
      getHelper().executeConfiguration(myRunConfig);
    }
  }
}
