// Stand-in of the host's API, written from this project's callers.
package com.intellij.util;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon IMPORT_ICON = IconManager.getInstance().getIcon("nodes/include.svg", PlatformIcons.class);
  Icon CLASS_ICON = IconManager.getInstance().getIcon("nodes/class.svg", PlatformIcons.class);
  Icon INTERFACE_ICON = IconManager.getInstance().getIcon("nodes/interface.svg", PlatformIcons.class);
  Icon RECORD_ICON = IconManager.getInstance().getIcon("nodes/record.svg", PlatformIcons.class);
  Icon METHOD_ICON = IconManager.getInstance().getIcon("nodes/method.svg", PlatformIcons.class);
  Icon ABSTRACT_METHOD_ICON = IconManager.getInstance().getIcon("nodes/abstractMethod.svg", PlatformIcons.class);
  Icon FIELD_ICON = IconManager.getInstance().getIcon("nodes/field.svg", PlatformIcons.class);
}
