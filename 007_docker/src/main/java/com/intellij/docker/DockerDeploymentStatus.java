/*
 * Pairs a platform DeploymentStatus with display text that a Supplier provides on demand. It also
 * offers shared instances for container and image lifecycle phases, plus factories that map a raw
 * container status string to one of them. newContainerStatus sorts the string into started,
 * exited, created or, if none of those match, deploying, and keeps the raw string as the text.
 * apply writes the pair onto a Deployment, and matches compares against one, so callers can tell
 * whether an update would change anything.
 */
package com.intellij.docker;

import com.intellij.docker.agent.DockerUtil;
import com.intellij.docker.i18n.DockerBundle;
import com.intellij.remoteServer.runtime.Deployment;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockerDeploymentStatus {
  /**
   * Two distinct objects with the same icon and different text. canBeStarted compares against
   * these exact instances by identity, reached through STOPPED and CREATED.
   */
  private static final DeploymentStatus STOPPED_EXITED =
    new DeploymentStatus(DockerIcons.SingleStoppedContainer, DockerBundle.messagePointer("DockerDeploymentStatus.stopped"), false);
  private static final DeploymentStatus STOPPED_CREATED =
    new DeploymentStatus(DockerIcons.SingleStoppedContainer, DockerBundle.messagePointer("DockerDeploymentStatus.created"), false);

  /**
   * The main status of all image deployment models
   */
  public static final DeploymentStatus IMAGE = new DeploymentStatus(DockerIcons.SingleImage,
                                                                    DockerBundle.messagePointer("DockerDeploymentStatus.image"), false);

  public static final DockerDeploymentStatus STARTING =
    new DockerDeploymentStatus(DeploymentStatus.DEPLOYING, DockerBundle.messagePointer("DockerDeploymentStatus.starting"));
  public static final DockerDeploymentStatus STARTED =
    new DockerDeploymentStatus(DeploymentStatus.DEPLOYED, DockerBundle.messagePointer("DockerDeploymentStatus.started"));
  public static final DockerDeploymentStatus STOPPING =
    new DockerDeploymentStatus(DeploymentStatus.UNDEPLOYING, DockerBundle.messagePointer("DockerDeploymentStatus.stopping"));
  /**
   * wrapStatus keeps STOPPED_EXITED itself as the main status, so STOPPED.getStatus() returns that
   * same object.
   */
  public static final DockerDeploymentStatus STOPPED = wrapStatus(STOPPED_EXITED);

  // This may be considered as "waiting for start"
  public static final DockerDeploymentStatus CREATED = wrapStatus(STOPPED_CREATED);

  public static final DockerDeploymentStatus DELETING =
    new DockerDeploymentStatus(DeploymentStatus.UNDEPLOYING, DockerBundle.messagePointer("DockerDeploymentStatus.deleting"));
  public static final DockerDeploymentStatus DELETED =
    new DockerDeploymentStatus(DeploymentStatus.NOT_DEPLOYED, DockerBundle.messagePointer("DockerDeploymentStatus.deleted"));

  private final DeploymentStatus myMainStatus;
  private final Supplier<@Nls String> myCustomText;

  /**
   * Null gives the platform DEPLOYED status with its own presentable text. A string that
   * DockerUtil judges started gives DEPLOYED with the raw string. An exited string gives
   * STOPPED_EXITED, and a created string gives STOPPED_CREATED. Anything else falls back to
   * DEPLOYING, with the string kept as text.
   */
  public static DockerDeploymentStatus newContainerStatus(@Nullable @Nls String statusText) {
    if (statusText == null || DockerUtil.isStartedStatus(statusText)) {
      return statusText == null ? wrapStatus(DeploymentStatus.DEPLOYED) : new DockerDeploymentStatus(
        DeploymentStatus.DEPLOYED,
        statusText);
    }
    if (DockerUtil.isExitedStatus(statusText)) {
      return new DockerDeploymentStatus(STOPPED_EXITED, statusText);
    }
    if(DockerUtil.isCreatedStatus(statusText)) {
    return new DockerDeploymentStatus(STOPPED_CREATED, statusText);
    }
    return new DockerDeploymentStatus(DeploymentStatus.DEPLOYING, statusText);
  }

  private static DockerDeploymentStatus wrapStatus(@NotNull DeploymentStatus mainStatus) {
    // Uses the main status's own presentable text as the custom text. A wrapped status therefore
    // shows the same label it would show on its own.
    return new DockerDeploymentStatus(mainStatus, mainStatus.getPresentableText());
  }

  public static DockerDeploymentStatus newImageStatus(@NotNull @Nls String statusText) {
    return new DockerDeploymentStatus(IMAGE, statusText);
  }

  public DockerDeploymentStatus(@NotNull DeploymentStatus mainStatus, @NotNull @Nls String customText) {
    // Wraps the fixed text in a supplier that always returns it. The Supplier constructor below
    // instead lets getCustomText call the supplier each time, which is how the messagePointer
    // constants get their text.
    this(mainStatus, () -> customText);
  }

  public DockerDeploymentStatus(@NotNull DeploymentStatus mainStatus, @NotNull Supplier<@Nls String> customText) {
    myMainStatus = mainStatus;
    myCustomText = customText;
  }

  public DeploymentStatus getStatus() {
    return myMainStatus;
  }

  public @Nls String getCustomText() {
    return myCustomText.get();
  }

  public boolean matches(@NotNull Deployment deploymentModel) {
    // True only when both the main status and the text equal the model's current values. A status
    // change with the same text still counts as a difference.
    return myMainStatus.equals(deploymentModel.getStatus()) && getCustomText().equals(deploymentModel.getStatusText());
  }

  public void apply(Deployment deploymentModel) {
    deploymentModel.setStatus(myMainStatus, getCustomText());
  }

  /**
   * @return {@code true} if the status is the main status of a stopped or created container.
   */
  public static boolean canBeStarted(@NotNull DeploymentStatus status) {
    // Uses identity (==), so only the STOPPED_EXITED and STOPPED_CREATED instances qualify. These
    // are also the main statuses that newContainerStatus gives to exited and created strings.
    return status == STOPPED.getStatus() || status == CREATED.getStatus();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(this)) + ':' + myCustomText +
           ", main status: " + myMainStatus;
  }
}
