// Stand-in of the host's API, written from this project's callers.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

/** The invocation of an action in a data context. */
public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;
  private final String myPlace;

  public AnActionEvent(DataContext dataContext) {
    this(dataContext, new Presentation());
  }

  public AnActionEvent(DataContext dataContext, Presentation presentation) {
    this(dataContext, presentation, "unknown");
  }

  public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
    myDataContext = dataContext;
    myPresentation = presentation;
    myPlace = place;
  }

  /** Where the action is invoked: a toolbar, a menu or a panel names its place. */
  public String getPlace() {
    return myPlace;
  }

  /** An event for the action, with its own copy of the action's template presentation. */
  public static AnActionEvent createFromAnAction(AnAction action, java.awt.event.InputEvent event, String place,
                                                 DataContext dataContext) {
    // The input event is dropped here; IntelliJ keeps it for the event's getInputEvent.
    return new AnActionEvent(dataContext, action.getTemplatePresentation().clone(), place);
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public <T> T getData(DataKey<T> key) {
    return key.getData(myDataContext);
  }

  /** The project is stored in the data context under the id "project". */
  public Project getProject() {
    return (Project)myDataContext.getData("project");
  }
}
