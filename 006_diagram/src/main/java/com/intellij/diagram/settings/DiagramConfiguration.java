/*
 * Holds application-wide diagram settings and persists them to uml.xml under the name
 * UmlConfiguration. The platform saves whatever getState returns, which is this object, and
 * loadState copies the fields of a deserialized instance onto this one. Each per-category choice
 * is stored only as a difference from the provider's own default. isEnabledByDefault resolves that
 * difference against the default found by getDefaultValue.
 */
package com.intellij.diagram.settings;

import com.intellij.concurrency.ConcurrentCollectionFactory;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.MapAnnotation;

import java.util.Arrays;
import java.util.Map;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

@ThreadSafe
@State(name = "UmlConfiguration", storages = @Storage("uml.xml"))
public class DiagramConfiguration implements PersistentStateComponent<DiagramConfiguration>, Cloneable {
  @NlsSafe
  public volatile @NotNull String defaultScope = "All";
  public volatile @NotNull DiagramLayout layout = DiagramLayout.HIERARCHIC;
  public volatile boolean fitContentAfterLayout = false;
  public volatile boolean relayoutOnNewElements = true;

  @MapAnnotation(keyAttributeName="id", valueAttributeName="categories")
  public Map<String, String> categories = ConcurrentCollectionFactory.createConcurrentMap();

  public static @NotNull DiagramConfiguration getInstance() {
    return ApplicationManager.getApplication().getService(DiagramConfiguration.class);
  }

  @Deprecated
  public static @NotNull DiagramConfiguration getConfiguration() {
    return getInstance();
  }

  @Override
  public DiagramConfiguration getState() {
    return this;
  }

  @Override
  public void loadState(final @NotNull DiagramConfiguration state) {
    XmlSerializerUtil.copyBean(state, this);
  }

  public boolean isEnabledByDefault(final @NotNull DiagramProvider<?> provider, final @NotNull String catName) {
    final String cats = categories.get(provider.getID());
    // The default is looked up before checking for a stored entry. An unknown category name
    // therefore throws even when the provider has nothing saved.
    boolean defaultValue = getDefaultValue(provider, catName);

    if (cats == null) return defaultValue;

    // A name in the list flips its default. For example, with the stored value "a;b", a category
    // "a" that defaults to on resolves to off, and one that defaults to off resolves to on. A
    // category "c" keeps its default. Only exact names match.
    return Arrays.asList(cats.split(";")).contains(catName) != defaultValue;
  }

  /**
   * Content categories are searched first, then the checkbox elements of the extras' additional
   * settings. The first element with a matching name decides.
   */
  private static boolean getDefaultValue(final @NotNull DiagramProvider<?> provider, final @NotNull String catName) {
    for (DiagramCategory category : provider.getAllContentCategories()) {
      if (category.getName().equals(catName)) return category.isEnabledByDefault();
    }
    DiagramExtras<?> extras = provider.getExtras();
    for (DiagramConfigGroup group : extras.getAdditionalDiagramSettings()) {
      for (DiagramConfigElement element : group.getElements()) {
        if (element.getName().equals(catName)) return element.isChecked();
      }
    }

    throw new IllegalArgumentException("There is no element '" + catName + "' in UML provider " + provider.getID());
  }

  @Override
  public DiagramConfiguration clone() throws CloneNotSupportedException {
    // Object.clone copies fields shallowly, so the clone and the original share the same
    // categories map.
    return (DiagramConfiguration)super.clone();
  }

}
