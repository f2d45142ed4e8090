package com.intellij.database.dialects.h2.model;

import com.intellij.database.model.basic.BasicModRoutine;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** An H2 routine: an alias, bound to a static method of a Java class or defined by its source. */
public interface H2Routine extends BasicModRoutine {
  /** The class whose method the alias calls; null for an alias defined by its source. */
  @Nullable String getJavaClass();

  void setJavaClass(@Nullable String javaClass);

  /**
   * The name of the static method in getJavaClass. It is used with that class, not with a source
   * alias.
   */
  @Nullable String getJavaMethod();

  void setJavaMethod(@Nullable String javaMethod);

  /** The Java source of an alias defined by it. */
  @Nullable String getSource();

  void setSource(@Nullable String source);

  /**
   * All three properties are plain strings. A null JavaClass marks an alias defined by its source.
   */
  BasicMetaProperty<String> JAVA_CLASS = BasicMetaProperty.create("JavaClass", PropertyConverter.T_STRING, H2Routine.class);
  BasicMetaProperty<String> JAVA_METHOD = BasicMetaProperty.create("JavaMethod", PropertyConverter.T_STRING, H2Routine.class);
  BasicMetaProperty<String> SOURCE = BasicMetaProperty.create("Source", PropertyConverter.T_STRING, H2Routine.class);
}
