/*
 * Snapshots which dependency kinds the Java diagram should show. The flags are read once from the
 * checkbox options of the Java provider's Dependencies settings group and stored in five immutable
 * booleans. In unit test mode every flag is true and the settings are never consulted.
 */
package com.intellij.uml.java.dependency;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.settings.DiagramConfigElement;
import com.intellij.diagram.settings.DiagramConfigGroup;
import com.intellij.diagram.settings.DiagramConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.uml.java.utils.DiagramJavaBundle;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import net.jcip.annotations.Immutable;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapper for the elements from the UML Dependencies settings group 
 */
@Immutable
final class DependenciesConfiguration {
  /**
   * Each flag comes from the checkbox whose name equals the matching bundle message;
   * myShowNewExpressions is fed by the "others" option.
   */
  public final boolean myShowOneToOne;
  public final boolean myShowOneToMany;
  public final boolean myShowUsages;
  public final boolean myShowCyclic;
  public final boolean myShowNewExpressions;

  private DependenciesConfiguration(boolean showOneToOne,
                                    boolean showOneToMany,
                                    boolean showUsages,
                                    boolean showCyclic,
                                    boolean showNewExpressions) {
    myShowOneToOne = showOneToOne;
    myShowOneToMany = showOneToMany;
    myShowUsages = showUsages;
    myShowCyclic = showCyclic;
    myShowNewExpressions = showNewExpressions;
  }

  @NotNull
  public static DependenciesConfiguration fromUmlConfiguration(@NotNull DiagramConfiguration diagramConfiguration) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // all dependency kinds are shown in unit test mode
      return new DependenciesConfiguration(true, true, true, true, true);
    }

    // Both lookups fail fast with a NullPointerException if the JAVA provider or its Dependencies
    // group cannot be found.
    final DiagramProvider<Object> diagramProvider = Objects.requireNonNull(DiagramProvider.findByID("JAVA"));
    final DiagramConfigGroup dependenciesSettingsGroup =
      Objects.requireNonNull(ContainerUtil.find(diagramProvider.getExtras().getAdditionalDiagramSettings(),
                                                it -> it.getName().equals("Dependencies")));
    // Keys are checkbox element names and values are whether each is enabled by default for this
    // provider. Collectors.toMap throws IllegalStateException if two checkboxes share a name.
    final Map<String, Boolean> optionToIsEnabled = dependenciesSettingsGroup.getElements()
      .stream()
      .filter(it -> it.getType() == DiagramConfigElement.Type.CHECKBOX)
      .collect(Collectors.toMap(
        it -> it.getName(),
        it -> diagramConfiguration.isEnabledByDefault(diagramProvider, it.getName())));
    // Lookups use localized messages as keys. If no checkbox carries that name, get returns null,
    // and unboxing it into the boolean constructor parameter throws a NullPointerException.
    return new DependenciesConfiguration(
      optionToIsEnabled.get(DiagramJavaBundle.message("config.element.show.one.to.one")),
      optionToIsEnabled.get(DiagramJavaBundle.message("config.element.show.one.to.many")),
      optionToIsEnabled.get(DiagramJavaBundle.message("config.element.show.usages")),
      optionToIsEnabled.get(DiagramJavaBundle.message("config.element.show.cyclic")),
      optionToIsEnabled.get(DiagramJavaBundle.message("config.element.others")));
  }
}
