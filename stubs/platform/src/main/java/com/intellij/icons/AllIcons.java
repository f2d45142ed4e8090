// Stand-in of the host's API, written from this project's callers.
package com.intellij.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** The host's own icons, as placeholders that know their path. */
public final class AllIcons {
  private static Icon load(String path) {
    return IconManager.getInstance().getIcon(path, AllIcons.class);
  }

  public static final class Nodes {
    public static final Icon Alias = load("nodes/alias.svg");
    public static final Icon Gvariable = load("nodes/gvariable.svg");
    public static final Icon Field = load("nodes/field.svg");
    public static final Icon Method = load("nodes/method.svg");
    public static final Icon Property = load("nodes/property.svg");
  }

  public static final class FileTypes {
    public static final Icon Diagram = load("fileTypes/diagram.svg");
    public static final Icon Htaccess = load("fileTypes/htaccess.svg");
    public static final Icon Json = load("fileTypes/json.svg");
    public static final Icon Text = load("fileTypes/text.svg");
    public static final Icon Xml = load("fileTypes/xml.svg");
    public static final Icon Html = load("fileTypes/html.svg");
    public static final Icon JavaScript = load("fileTypes/javaScript.svg");
  }

  public static final class Actions {
    public static final Icon RunAll = load("actions/runAll.svg");
    public static final Icon Copy = load("actions/copy.svg");
    public static final Icon Restart = load("actions/restart.svg");
    public static final Icon StartDebugger = load("actions/startDebugger.svg");
    public static final Icon Show = load("actions/show.svg");
  }

  public static final class General {
    public static final Icon InspectionsEye = load("general/inspectionsEye.svg");
    public static final Icon Filter = load("general/filter.svg");
  }

  public static final class RunConfigurations {
    public static final Icon Scroll_up = load("runConfigurations/scroll_up.svg");

    public static final class TestState {
      public static final Icon Run = load("runConfigurations/testState/run.svg");
      public static final Icon Run_run = load("runConfigurations/testState/run_run.svg");
      public static final Icon Yellow2 = load("runConfigurations/testState/yellow2.svg");
    }
  }

  public static final class Graph {
    public static final Icon NodeSelectionMode = load("graph/nodeSelectionMode.svg");
    public static final Icon SnapToGrid = load("graph/snapToGrid.svg");
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowStructure = load("toolwindows/toolWindowStructure.svg");
  }

  public static final class Hierarchy {
    public static final Icon Subtypes = load("hierarchy/subtypes.svg");
  }
}
