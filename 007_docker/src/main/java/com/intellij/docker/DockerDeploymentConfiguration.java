/*
 * Holds the saved settings of one Docker deployment. These cover source, context and env-file
 * paths, image tags, the container name, ports, links, volumes, environment variables, build
 * arguments, CLI option strings, compose 'up' and 'down' flags, and which UI sections are
 * expanded. The bean-style getters and setters are what the xmlb serializer reads and writes:
 * @OptionTag renames two properties and @Transient hides the derived tag accessors. Every list
 * setter stores a fresh ArrayList built by defensiveCopy, while the getters return the live list.
 * checkConfiguration hands validation to the deployment source type, and loadState keeps a preset
 * source path when the loaded state has none.
 */
package com.intellij.docker;

import com.intellij.docker.agent.settings.DockerEnvVarImpl;
import com.intellij.docker.agent.settings.DockerLinkImpl;
import com.intellij.docker.agent.settings.DockerPortBindingImpl;
import com.intellij.docker.agent.settings.DockerVolumeBindingImpl;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.deployment.DeploymentConfigurationBase;
import com.intellij.remoteServer.configuration.deployment.DeploymentSource;
import com.intellij.util.ArrayUtil;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.OptionTag;
import com.intellij.util.xmlb.annotations.Transient;
import com.intellij.util.xmlb.annotations.XCollection;
import com.intellij.util.xmlb.annotations.XMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DockerDeploymentConfiguration extends DeploymentConfigurationBase<DockerDeploymentConfiguration> {

  private static final Logger LOG = Logger.getInstance(DockerDeploymentConfiguration.class);

  private String mySourceFilePath;
  private String myContextFolderPath;
  private String myEnvFilePath;

  /**
   * Trimmed joined tag string, saved under the option name "imageTag". setAllImageTagsJoined is
   * the only place after construction that reassigns myImageTags, so any tag change must go
   * through it to keep the two fields in step.
   */
  private String myAllImageTagsJoined;
  // optimization to not call splitTags() each time when the tag list is gained
  private String[] myImageTags = ArrayUtil.EMPTY_STRING_ARRAY;

  private String myContainerName;

  @Nullable private Integer myDebugPort;

  private String myEntrypoint;
  private String myCommand;

  @NotNull
  private List<DockerPortBindingImpl> myPortBindings = new ArrayList<>();

  /**
   * Publish all of a container's ports to the host.
   */
  private boolean myPublishAllPorts;

  @NotNull
  private List<DockerLinkImpl> myLinks = new ArrayList<>();

  @NotNull
  private List<DockerVolumeBindingImpl> myVolumeBindings = new ArrayList<>();

  @NotNull
  private List<DockerEnvVarImpl> myEnvVars = new ArrayList<>();

  @NotNull
  private List<DockerEnvVarImpl> myBuildArgs = new ArrayList<>();

  // CLI options
  private String myRunCliOptions;
  private String myBuildCliOptions;

  // Various state parameters
  private boolean myLinksExpanded = false;
  private boolean myVolumeBindingsExpanded = false;
  private boolean myEnvVarsExpanded = false;
  private boolean myPortBindingsExpanded = false;
  private boolean myBuildKitEnabled = false;

  private List<String> mySecondarySourceFiles = new ArrayList<>();

  // Services to run (for the docker-compose connection type)
  private List<String> myServices = new ArrayList<>();

  // Images to pull before run
  @NotNull
  private List<String> myImagesToPullBeforeRun = new ArrayList<>();

  private boolean myAttachToContainerNeeded = false;

  /**
   * Final and private. Callers reach these options only through the delegating accessors below and
   * makeCopy, never through a reference to this instance.
   */
  private final DockerComposeDownOptions myDownOptions = new DockerComposeDownOptions();

  private boolean myBuildOnly;

  // Docker compose 'up' flags
  private boolean myUpNoDeps;
  /**
   * Defaults to true, while every other compose 'up' boolean here defaults to false.
   */
  private boolean myUpDetach = true;
  private boolean myUpRemoveOrphans;
  private boolean myUpNoStart;
  private boolean myUpNoBuild;
  private boolean myUpForceRecreate;
  private boolean myUpAttachDependencies;
  private boolean myUpRenewAnonVolumes;
  private boolean myUpAbortOnContainerExit;
  private String myUpExitCodeFromService;
  private boolean myUpNoRecreate;
  private boolean myUpAlwaysRecreate;
  private String myUpTimeout;
  private Map<String, Integer> myUpScaledServices = new HashMap<>();// a map service_name => count

  /**
   * The joined string is the persisted form of the tags. The split array is rebuilt from it on
   * every set, including when the serializer loads state.
   */
  @OptionTag("imageTag")
  public String getAllImageTagsJoined() {
    return myAllImageTagsJoined;
  }

  public void setAllImageTagsJoined(String allTagsJoined) {
    // Trimming happens before splitting, so leading or trailing whitespace of the whole string
    // never reaches the split tags.
    myAllImageTagsJoined = StringUtil.trim(allTagsJoined);
    myImageTags = DockerDeploymentConfigurationUtilsKt.splitTags(myAllImageTagsJoined);
  }

  @Transient
  public String @NotNull [] getSeparateImageTags() {
    return myImageTags;
  }

  @Transient
  public void setTheOnlyImageTag(@NotNull String imageTag) {
    setAllImageTagsJoined(imageTag);
  }

  public String getContainerName() {
    return myContainerName;
  }

  public void setContainerName(String containerName) {
    // Only the container name and the tag string are trimmed on set; the path, command and CLI
    // option setters store their input as given.
    myContainerName = StringUtil.trim(containerName);
  }

  public @Nullable String getEnvFilePath() {
    return myEnvFilePath;
  }

  /**
   * Returns this so calls can be chained, unlike the other setters, which return void.
   */
  public DockerDeploymentConfiguration setEnvFilePath(String envFilePath) {
    myEnvFilePath = envFilePath;
    return this;
  }

  public String getSourceFilePath() {
    return mySourceFilePath;
  }

  public void setSourceFilePath(String path) {
    mySourceFilePath = path;
  }

  @OptionTag("commandLineOptions")
  public String getRunCliOptions() {
    return myRunCliOptions;
  }

  public void setRunCliOptions(String runCliOptions) {
    myRunCliOptions = runCliOptions;
  }

  public String getBuildCliOptions() {
    return myBuildCliOptions;
  }

  public void setBuildCliOptions(String buildCliOptions) {
    myBuildCliOptions = buildCliOptions;
  }

  public Integer getDebugPort() {
    return myDebugPort;
  }

  public void setAttachToContainerNeeded(boolean attachToContainerNeeded) {
    this.myAttachToContainerNeeded = attachToContainerNeeded;
  }

  public boolean isAttachToContainerNeeded() {
    return myAttachToContainerNeeded;
  }

  public void setDebugPort(Integer debugPort) {
    myDebugPort = debugPort;
  }

  public String getContextFolderPath() {
    return myContextFolderPath;
  }

  public void setContextFolderPath(String path) {
    myContextFolderPath = path;
  }

  /**
   * Validates only when the deployment source type is DockerSingletonDeploymentSourceType, passing
   * the project and this configuration to it. Any other source type passes without checks. The
   * asserts act only when the JVM runs with assertions enabled.
   */
  @Override
  public void checkConfiguration(RemoteServer<?> server, DeploymentSource deploymentSource, Project project)
    throws RuntimeConfigurationException {
    assert deploymentSource != null;
    assert project != null;

    if (deploymentSource.getType() instanceof DockerSingletonDeploymentSourceType typeImpl) {
      typeImpl.checkDeploymentConfiguration(project, this);
    }
  }

  public String getEntrypoint() {
    return myEntrypoint;
  }

  public void setEntrypoint(String entrypoint) {
    myEntrypoint = entrypoint;
  }

  public String getCommand() {
    return myCommand;
  }

  public void setCommand(String command) {
    myCommand = command;
  }

  @AbstractCollection
  public List<DockerPortBindingImpl> getPortBindings() {
    // Replaces a null field with an empty list before returning it. Callers can then add to the
    // returned live list without a null check. The other list getters below follow the same
    // pattern.
    if (myPortBindings == null) myPortBindings = new ArrayList<>();
    return myPortBindings;
  }

  public void setPortBindings(List<DockerPortBindingImpl> portBindings) {
    myPortBindings = defensiveCopy(portBindings);
  }

  public void setPublishAllPorts(boolean publishAllPorts) {
    myPublishAllPorts = publishAllPorts;
  }

  public boolean isPublishAllPorts() {
    return myPublishAllPorts;
  }

  @AbstractCollection
  public List<DockerLinkImpl> getLinks() {
    if (myLinks == null) myLinks = new ArrayList<>();
    return myLinks;
  }

  public void setLinks(List<DockerLinkImpl> links) {
    myLinks = defensiveCopy(links);
  }

  @AbstractCollection
  public List<DockerVolumeBindingImpl> getVolumeBindings() {
    if (myVolumeBindings == null) myVolumeBindings = new ArrayList<>();
    return myVolumeBindings;
  }

  public void setVolumeBindings(List<DockerVolumeBindingImpl> volumeBindings) {
    myVolumeBindings = defensiveCopy(volumeBindings);
  }

  @AbstractCollection
  public List<DockerEnvVarImpl> getEnvVars() {
    if (myEnvVars == null) myEnvVars = new ArrayList<>();
    return myEnvVars;
  }

  public void setEnvVars(List<DockerEnvVarImpl> envVars) {
    myEnvVars = defensiveCopy(envVars);
  }

  @AbstractCollection
  public List<DockerEnvVarImpl> getBuildArgs() {
    if (myBuildArgs == null) myBuildArgs = new ArrayList<>();
    return myBuildArgs;
  }

  public void setBuildArgs(List<DockerEnvVarImpl> buildArgs) {
    myBuildArgs = defensiveCopy(buildArgs);
  }

  public boolean isLinksExpanded() {
    return myLinksExpanded;
  }

  public void setLinksExpanded(boolean linksExpanded) {
    myLinksExpanded = linksExpanded;
  }

  public boolean isVolumeBindingsExpanded() {
    return myVolumeBindingsExpanded;
  }

  public void setVolumeBindingsExpanded(boolean volumeBindingsExpanded) {
    myVolumeBindingsExpanded = volumeBindingsExpanded;
  }

  public boolean isEnvVarsExpanded() {
    return myEnvVarsExpanded;
  }

  public void setEnvVarsExpanded(boolean envVarsExpanded) {
    myEnvVarsExpanded = envVarsExpanded;
  }

  public boolean isBuildKitEnabled() {
    return myBuildKitEnabled;
  }

  public void setBuildKitEnabled(boolean buildKitEnabled) {
    myBuildKitEnabled = buildKitEnabled;
  }

  public boolean isPortBindingsExpanded() {
    return myPortBindingsExpanded;
  }

  public void setPortBindingsExpanded(boolean portBindingsExpanded) {
    myPortBindingsExpanded = portBindingsExpanded;
  }

  /**
   * Maps service names to replica counts. A null field is replaced with an empty HashMap before it
   * is returned.
   */
  @XMap()
  public Map<String, Integer> getUpScaledServices() {
    if (myUpScaledServices == null) myUpScaledServices = new HashMap<>();
    return myUpScaledServices;
  }

  public void setUpScaledServices(Map<String, Integer> upScaledServices) {
    // Keeps the caller's map instance as given. A null set here is replaced by an empty map on the
    // next getter call.
    this.myUpScaledServices = upScaledServices;
  }

  public String getUpExitCodeFromService() {
    return myUpExitCodeFromService;
  }

  public void setUpExitCodeFromService(String upExitCodeFromService) {
    this.myUpExitCodeFromService = upExitCodeFromService;
  }

  public String getUpTimeout() {
    return myUpTimeout;
  }

  public void setUpTimeout(String upTimeout) {
    this.myUpTimeout = upTimeout;
  }

  public boolean isUpAbortOnContainerExit() {
    return myUpAbortOnContainerExit;
  }

  public void setUpAbortOnContainerExit(boolean upAbortOnContainerExit) {
    this.myUpAbortOnContainerExit = upAbortOnContainerExit;
  }

  public boolean isUpNoRecreate() {
    return myUpNoRecreate;
  }

  public void setUpNoRecreate(boolean upNoRecreate) {
    this.myUpNoRecreate = upNoRecreate;
  }

  public boolean isUpAlwaysRecreate() {
    return myUpAlwaysRecreate;
  }

  public void setUpAlwaysRecreate(boolean upAlwaysRecreate) {
    this.myUpAlwaysRecreate = upAlwaysRecreate;
  }

  public boolean isUpRenewAnonVolumes() {
    return myUpRenewAnonVolumes;
  }

  public void setUpRenewAnonVolumes(boolean upRenewAnonVolumes) {
    this.myUpRenewAnonVolumes = upRenewAnonVolumes;
  }

  public boolean isUpRemoveOrphans() {
    return myUpRemoveOrphans;
  }

  public void setUpRemoveOrphans(boolean upRemoveOrphans) {
    this.myUpRemoveOrphans = upRemoveOrphans;
  }

  public boolean isUpNoStart() {
    return myUpNoStart;
  }

  public void setUpNoStart(boolean upNoStart) {
    this.myUpNoStart = upNoStart;
  }

  public boolean isUpNoBuild() {
    return myUpNoBuild;
  }

  public void setUpNoBuild(boolean upNoBuild) {
    this.myUpNoBuild = upNoBuild;
  }

  public boolean isUpForceRecreate() {
    return myUpForceRecreate;
  }

  public void setUpForceRecreate(boolean upForceRecreate) {
    this.myUpForceRecreate = upForceRecreate;
  }

  public boolean isUpAttachDependencies() {
    return myUpAttachDependencies;
  }

  public void setUpAttachDependencies(boolean upAttachDependencies) {
    this.myUpAttachDependencies = upAttachDependencies;
  }

  public boolean isUpDetach() {
    return myUpDetach;
  }

  public void setUpDetach(boolean upDetach) {
    this.myUpDetach = upDetach;
  }

  public boolean isUpNoDeps() {
    return myUpNoDeps;
  }

  public void setUpNoDeps(boolean upNoDeps) {
    this.myUpNoDeps = upNoDeps;
  }

  public boolean isBuildOnly() {
    return myBuildOnly;
  }

  public void setBuildOnly(boolean buildOnly) {
    this.myBuildOnly = buildOnly;
  }

  /**
   * Returns a copy of all docker-compose down options
   */
  public DockerComposeDownOptions copyComposeDownOptions() {
    return myDownOptions.makeCopy();
  }

  /**
   * Set which images should be removed on `docker-compose down`
   */
  public void setRemoveImagesOnComposeDown(@NotNull DockerComposeRemoveImagesOnDown kind) {
    myDownOptions.setRemoveImages(kind);
  }

  /**
   * Which images are removed on {@code docker-compose down}.
   */
  public DockerComposeRemoveImagesOnDown getRemoveImagesOnComposeDown() {
    return myDownOptions.getRemoveImages();
  }

  /**
   * Sets flag {@code --remove-orphans}.
   */
  public void setRemoveOrphansOnComposeDown(boolean remove) {
    myDownOptions.setRemoveOrphans(remove);
  }

  public boolean isRemoveOrphansOnComposeDown() {
    return myDownOptions.getRemoveOrphans();
  }

  /**
   * Sets whether volumes are removed on {@code docker-compose down}.
   */
  public void setRemoveVolumesOnComposeDown(boolean remove) {
    myDownOptions.setRemoveVolumes(remove);
  }

  public boolean isRemoveVolumesOnComposeDown() {
    return myDownOptions.getRemoveVolumes();
  }

  @AbstractCollection()
  public List<String> getSecondarySourceFiles() {
    if (mySecondarySourceFiles == null) mySecondarySourceFiles = new ArrayList<>();
    return mySecondarySourceFiles;
  }

  public void setSecondarySourceFiles(List<String> files) {
    mySecondarySourceFiles = defensiveCopy(files);
  }

  /**
   * Gets docker-compose service names list.
   */
  @AbstractCollection()
  public @NotNull List<String> getServices() {
    if (myServices == null) myServices = new ArrayList<>();
    return myServices;
  }

  public void setServices(List<String> services) {
    myServices = defensiveCopy(services);
  }

  /**
   * Returns a list of all images to pull before running the configured containers (or services).
   */
  @XCollection
  @NotNull
  public List<String> getImagesToPullBeforeRun() {
    // Has no null repair. The field stays non-null because of its initializer and because the
    // setter goes through defensiveCopy.
    return myImagesToPullBeforeRun;
  }

  public void setImagesToPullBeforeRun(@NotNull List<String> imagesToPull) {
    myImagesToPullBeforeRun = defensiveCopy(imagesToPull);
  }

  /**
   * For example, a preset path "/a/Dockerfile" with a loaded state whose path is null ends with
   * "/a/Dockerfile" restored. If the loaded state carries "/b/Dockerfile", that path wins and the
   * preset is dropped.
   */
  @Override
  public void loadState(@NotNull DockerDeploymentConfiguration state) {
    // keep a preset source file path if the loaded state has none
    String mayBePresetPath = getSourceFilePath();
    super.loadState(state);
    if (mayBePresetPath != null && getSourceFilePath() == null) {
      setSourceFilePath(mayBePresetPath);
    }
  }

  /**
   * Null becomes a new empty list. Otherwise the result is a new ArrayList holding the same
   * element references, so the list itself is separate but its elements are shared.
   */
  private static @NotNull <T> List<T> defensiveCopy(@Nullable List<T> list) {
    return list == null ? new ArrayList<>() : new ArrayList<>(list);
  }
}
