package com.jetbrains.php.lang.inspections.controlFlow;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.jetbrains.php.PhpFlowTrees.Assignment;
import com.jetbrains.php.lang.psi.elements.impl.FunctionReferenceImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** Whether an expression may change the program's state. */
class PhpSideEffectDetectorTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void writingAFieldOfAnObjectMadeHereHasNoSideEffectWritingOneOfThisHas() {
    MockProject project = new MockProject();
    // class C { function m() { $o = new C(); $o->n = 1; $this->n = 1; unknown(1); } }
    Assignment local = assign(field(variable("o"), "n"), number("1"));
    Assignment own = assign(field(variable("this"), "n"), number("1"));
    FunctionReferenceImpl unknown = call("unknown", number("1"));
    // The file is built only to give these expressions a containing method and class; its return
    // value is not needed.
    file(project, phpClass("C", method(null, "m", List.of(), group(statement(assign(variable("o"), newOf("C"))), statement(local), statement(own),
                                                                   statement(unknown)))));

    // $o holds an object made by new in this same method, so writing its field leaves outside
    // state alone. $this->n changes the object the method was called on.
    assertFalse(PhpSideEffectDetector.canContainSideEffect(local));
    assertTrue(PhpSideEffectDetector.canContainSideEffect(own));
    // once the function's own variables count as the program's state, the object made here does too
    assertTrue(PhpSideEffectDetector.canContainSideEffect(local, true, true));
    // a call of a function nobody knows may do anything
    assertTrue(PhpSideEffectDetector.canContainSideEffect(unknown));
  }
}
