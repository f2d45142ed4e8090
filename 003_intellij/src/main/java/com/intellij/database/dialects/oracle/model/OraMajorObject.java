package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicModIdentifiedElement;
import com.intellij.database.model.basic.BasicModMajorObject;

/** An object of an Oracle schema that stands by itself and has an object id. */
public interface OraMajorObject extends BasicModMajorObject, BasicModIdentifiedElement {
}
