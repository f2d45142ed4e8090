// Stand-in of the host's API, written from this project's callers.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;
import java.awt.Component;

/** Data contexts of components: a request goes to the data providers of the component and its parents, innermost first. */
public class DataManager {
  private static final String DATA_PROVIDER = "DataProvider";

  public static DataManager getInstance() {
    return ApplicationManager.getApplication().getService(DataManager.class);
  }

  public static void registerDataProvider(JComponent component, DataProvider provider) {
    component.putClientProperty(DATA_PROVIDER, provider);
  }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        Object provider = c instanceof JComponent ? ((JComponent)c).getClientProperty(DATA_PROVIDER) : null;
        Object data = provider instanceof DataProvider ? ((DataProvider)provider).getData(dataId) : null;
        if (data != null) return data;
      }
      return null;
    };
  }
}
