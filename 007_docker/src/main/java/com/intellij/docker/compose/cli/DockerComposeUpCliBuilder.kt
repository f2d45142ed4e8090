/*
 * Assembles the argument list for a Compose `up` subcommand on top of the shared command-line
 * start that the base builder supplies. Options are held in mutable fields on one builder
 * instance. They are filled either through the fluent with* methods, each of which returns that
 * same instance, or all at once from a DockerDeploymentConfiguration via from(). buildCommandLine
 * then reads the fields and appends the flags in a fixed order, followed by scale pairs and any
 * extra subcommand options, with service names last.
 */
package com.intellij.docker.compose.cli

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.util.ArrayUtilRt

class DockerComposeUpCliBuilder : AbstractDockerComposeCmdCliBuilder<DockerComposeUpCliBuilder>() {
  private var services: List<String>? = null
  private var noDeps = false
  private var detached = false
  private var exitCodeFromService: String? = null
  override fun getThisBuilder(): DockerComposeUpCliBuilder = this
  /**
   * A linked map keeps the --scale pairs in insertion order; setting a service again replaces its
   * count but keeps its original position.
   */
  private val perServiceScaling: MutableMap<String, Int> = linkedMapOf()
  private var forceBuild = false
  private var removeOrphans = false
  private var noStart = false
  private var noBuild = false
  private var forceRecreate = false
  private var attachDependencies = false
  private var renewAnonVolumes = false
  private var alwaysRecreate = false
  private var noRecreate = false
  private var abortOnContainerExit = false
  private var timeout: Int? = null

  fun withTimeout(timeout: Int?): DockerComposeUpCliBuilder = also { it.timeout = timeout }

  fun withAlwaysRecreate(alwaysRecreate: Boolean): DockerComposeUpCliBuilder = also { it.alwaysRecreate = alwaysRecreate }

  fun withNoRecreate(noRecreate: Boolean): DockerComposeUpCliBuilder = also { it.noRecreate = noRecreate }

  fun withAbortOnContainerExit(abortOnContainerExit: Boolean): DockerComposeUpCliBuilder = also { it.abortOnContainerExit = abortOnContainerExit }

  fun withRenewAnonVolumes(renewAnonVolumes: Boolean): DockerComposeUpCliBuilder = also { it.renewAnonVolumes = renewAnonVolumes }

  fun withNoStart(noStart: Boolean): DockerComposeUpCliBuilder = also { it.noStart = noStart }

  fun withNoBuild(noBuild: Boolean): DockerComposeUpCliBuilder = also { it.noBuild = noBuild }

  fun withForceRecreate(forceRecreate: Boolean): DockerComposeUpCliBuilder = also { it.forceRecreate = forceRecreate }

  fun withAttachDependencies(attachDependencies: Boolean): DockerComposeUpCliBuilder = also { it.attachDependencies = attachDependencies }

  fun withRemoveOrphans(removeOrphans: Boolean): DockerComposeUpCliBuilder = also { it.removeOrphans = removeOrphans }

  /**
   * Merges into the existing map rather than replacing it, so earlier entries survive unless the
   * same service key is overwritten.
   */
  fun withScaledServices(scaledServices: Map<String, Int>): DockerComposeUpCliBuilder = also { perServiceScaling.putAll(scaledServices) }

  /**
   * Replaces any previously set list; calling with no arguments stores an empty list, so no
   * service names are appended.
   */
  fun withServices(vararg services: String): DockerComposeUpCliBuilder = also { this.services = services.toList() }

  fun withServiceScaled(service: String, count: Int) = also { perServiceScaling[service] = count }

  @JvmOverloads
  fun withForcedBuild(forceBuild: Boolean = true) = also { this.forceBuild = forceBuild }

  @JvmOverloads
  fun withNoDeps(noDeps: Boolean = true) = also { this.noDeps = noDeps }

  fun withDetached(detached: Boolean = true) = also { this.detached = detached }

  fun withExitCodeFrom(service: String?) = also { this.exitCodeFromService = service }

  /**
   * Copies every up-related setting onto this builder and returns it. The timeout text is parsed
   * leniently: "30" becomes 30, while null or non-numeric text like "abc" becomes null, which
   * suppresses --timeout. Scaled services are merged with any already added.
   */
  fun from(settings: DockerDeploymentConfiguration) = apply {
    val ss = ArrayUtilRt.toStringArray(settings.services)
    val upTimeout = settings.upTimeout
    withServices(*ss)
      .withForcedBuild(DockerComposeDeploymentSourceType.getInstance().isForceBuild(settings))
      .withNoDeps(settings.isUpNoDeps)
      .withDetached(settings.isUpDetach)
      .withAttachDependencies(settings.isUpAttachDependencies)
      .withNoBuild(settings.isUpNoBuild)
      .withNoStart(settings.isUpNoStart)
      .withRemoveOrphans(settings.isUpRemoveOrphans)
      .withForceRecreate(settings.isUpForceRecreate)
      .withRenewAnonVolumes(settings.isUpRenewAnonVolumes)
      .withAbortOnContainerExit(settings.isUpAbortOnContainerExit)
      .withNoRecreate(settings.isUpNoRecreate)
      .withAlwaysRecreate(settings.isUpAlwaysRecreate)
      .withTimeout(upTimeout?.toIntOrNull())
      .withExitCodeFrom(settings.upExitCodeFromService)
      .withScaledServices(settings.upScaledServices)
  }

  override fun buildCommandLine(): GeneralCommandLine {
    val builder = buildCommandLineBeginning(true)
    builder.addParameter("up")
    if (noRecreate) {
      builder.addParameter("--no-recreate")
    }
    if (alwaysRecreate) {
      builder.addParameter("--always-recreate-deps")
    }
    if (abortOnContainerExit) {
      builder.addParameter("--abort-on-container-exit")
    }
    if (noBuild) {
      builder.addParameter("--no-build")
    }
    if (noStart) {
      builder.addParameter("--no-start")
    }
    if (renewAnonVolumes) {
      builder.addParameter("--renew-anon-volumes")
    }
    if (removeOrphans) {
      builder.addParameter("--remove-orphans")
    }
    if (attachDependencies) {
      builder.addParameter("--attach-dependencies")
    }
    if (forceRecreate) {
      builder.addParameter("--force-recreate")
    }
    if (detached) {
      builder.addParameter("-d")
    }
    if (noDeps) {
      builder.addParameter("--no-deps")
    }
    if (forceBuild) {
      builder.addParameter("--build")
    }
    // Only null is skipped, so a timeout of 0 is still emitted as "--timeout 0".
    if (timeout != null) {
      builder.addParameters("--timeout", timeout.toString())
    }
    // --exit-code-from is always paired with --abort-on-container-exit
    if (!exitCodeFromService.isNullOrBlank()) {
      // A null, empty or whitespace-only service name skips this whole block.
      builder.addParameters("--exit-code-from", exitCodeFromService)
      builder.addParameter("--abort-on-container-exit")
    }
    // Each entry becomes two separate arguments; for example {"web" to 3} yields "--scale"
    // followed by "web=3".
    perServiceScaling.forEach { service, count ->
      builder.addParameter("--scale")
      builder.addParameter("$service=$count")
    }
    // Extra options from the base builder go after all built-in flags but before the service
    // names.
    getSubcommandOptions()?.let { options -> builder.addParameters(options) }
    // Service names are appended last so they are positional arguments after every option.
    services?.forEach { service -> builder.addParameter(service) }
    return builder
  }
}
