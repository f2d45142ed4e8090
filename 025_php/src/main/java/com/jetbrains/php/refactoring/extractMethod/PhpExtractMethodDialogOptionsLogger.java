/*
 * Declares a usage-statistics counter group for PHP extract method and registers one vararg event,
 * "dialog.closed", whose fields are all booleans. The field constants are package-visible, so code
 * in the same package can pair them with values when it logs DIALOG_CLOSED. The comment markers
 * split the fields into dialog options and method signature changes, but the event treats every
 * field alike, and REFACTORING_APPLIED marks whether the dialog ended by performing the
 * refactoring.
 */
package com.jetbrains.php.refactoring.extractMethod;

import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventField;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.VarargEventId;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;

public class PhpExtractMethodDialogOptionsLogger extends CounterUsagesCollector {

  /**
   * The group id is the key under which every event below is reported, and the second argument is
   * the group's version number.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("php.extract.method.options", 1);
  //options
  static final EventField<Boolean> IS_EXTRACT_FUNCTION = EventFields.Boolean("function");
  static final EventField<Boolean> RENAMED = EventFields.Boolean("renamed");
  static final EventField<Boolean> MAKE_STATIC = EventFields.Boolean("static");
  static final EventField<Boolean> GENERATE_DOC = EventFields.Boolean("generate_doc");
  static final EventField<Boolean> OUTPUT_BY_PARAMETER_REF = EventFields.Boolean("output_by_parameter_ref");
  //options
  static final EventField<Boolean> REPLACE_DUPLICATES = EventFields.Boolean("replace_duplicates");
  static final EventField<Boolean> REPLACE_BREAK_CONTINUE = EventFields.Boolean("replace_break_continue");
  // Method Signature fields
  static final EventField<Boolean> VISIBILITY_CHANGED = EventFields.Boolean("visibility_changed");
  static final EventField<Boolean> FOLD_PARAMETERS = EventFields.Boolean("fold_parameters");
  static final EventField<Boolean> PARAMS_RENAMED = EventFields.Boolean("params_renamed");
  static final EventField<Boolean> PARAMS_REORDERED = EventFields.Boolean("params_reordered");
  static final EventField<Boolean> PARAMS_TYPE_CHANGED = EventFields.Boolean("params_type_changed");
  static final EventField<Boolean> PARAMS_INITIALIZER_CHANGED = EventFields.Boolean("params_initializer_changed");
  static final EventField<Boolean> REFACTORING_APPLIED = EventFields.Boolean("refactoring_applied");

  /**
   * Only the fields listed here belong to the event's registered scheme. Adding a new option means
   * declaring its field above and also appending it to this list, or values for it will not be
   * part of the event.
   */
  static final VarargEventId DIALOG_CLOSED = GROUP.registerVarargEvent("dialog.closed",
                                                                       IS_EXTRACT_FUNCTION,
                                                                       RENAMED,
                                                                       MAKE_STATIC,
                                                                       GENERATE_DOC,
                                                                       OUTPUT_BY_PARAMETER_REF,
                                                                       REPLACE_DUPLICATES,
                                                                       REPLACE_BREAK_CONTINUE,
                                                                       VISIBILITY_CHANGED,
                                                                       FOLD_PARAMETERS,
                                                                       PARAMS_RENAMED,
                                                                       PARAMS_REORDERED,
                                                                       PARAMS_TYPE_CHANGED,
                                                                       PARAMS_INITIALIZER_CHANGED,
                                                                       REFACTORING_APPLIED);

  /**
   * Returns the same static group that DIALOG_CLOSED was registered in, so the statistics
   * framework sees exactly that one event under this collector.
   */
  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }
}
