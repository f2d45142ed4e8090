// Stand-in of the host's API, written from this project's callers.
@file:JvmName("DefaultProgramRunnerKt")
package com.intellij.execution.runners

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.ui.RunContentDescriptor

/** Starts the state with the environment's executor; the descriptor shows the run's console and process (null: nothing started). */
fun executeState(state: RunProfileState, environment: ExecutionEnvironment, runner: ProgramRunner<*>): RunContentDescriptor? {
  val result = state.execute(environment.executor, runner) ?: return null
  return RunContentDescriptor(result.executionConsole, result.processHandler, environment.runProfile?.name)
}
