// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a collection property that the host's XML serializer writes as a list of child elements. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  /** The name of the element that wraps the list; empty: the property's own. */
  String propertyElementName() default "";

  /** The name of each item's element; empty: the item type's own. */
  String elementName() default "";

  Style style() default Style.v1;

  /** v1 wraps the items in an option element, v2 writes them directly under the property's element. */
  enum Style {
    v1, v2
  }
}
