// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

/** A modifiable element whose position among its siblings is a property (a column, an argument). */
public interface BasicModArrangedElement extends BasicArrangedElement {
  BasicMetaProperty<Short> POSITION = BasicMetaProperty.create("Position", PropertyConverter.T_SHORT, BasicModArrangedElement.class);
}
