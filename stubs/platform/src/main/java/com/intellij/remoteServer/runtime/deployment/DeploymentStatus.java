// Stand-in of the host's API, written from this project's callers.
package com.intellij.remoteServer.runtime.deployment;

import javax.swing.Icon;
import java.util.function.Supplier;

/** The state a deployment is shown in: an icon and a text; "transition" marks passing states. */
public class DeploymentStatus {
  /**
   * Icons are null here, where the host's built-in statuses carry icons.
   */
  public static final DeploymentStatus DEPLOYED = new DeploymentStatus(null, "Deployed", false);
  public static final DeploymentStatus NOT_DEPLOYED = new DeploymentStatus(null, "Not deployed", false);
  public static final DeploymentStatus DEPLOYING = new DeploymentStatus(null, "Deploying", true);
  public static final DeploymentStatus UNDEPLOYING = new DeploymentStatus(null, "Undeploying", true);

  private final Icon myIcon;
  private final Supplier<String> myPresentableText;
  private final boolean myTransition;

  public DeploymentStatus(Icon icon, String presentableText, boolean transition) {
    this(icon, () -> presentableText, transition);
  }

  public DeploymentStatus(Icon icon, Supplier<String> presentableText, boolean transition) {
    myIcon = icon;
    myPresentableText = presentableText;
    myTransition = transition;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public String getPresentableText() {
    return myPresentableText.get();
  }

  public boolean isTransition() {
    return myTransition;
  }

  @Override
  public String toString() {
    return getPresentableText();
  }
}
