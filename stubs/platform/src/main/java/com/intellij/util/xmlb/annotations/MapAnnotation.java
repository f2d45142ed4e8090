// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** How a map field is written to XML: the attribute names of keys and values. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface MapAnnotation {
  String keyAttributeName() default "key";

  String valueAttributeName() default "value";
}
