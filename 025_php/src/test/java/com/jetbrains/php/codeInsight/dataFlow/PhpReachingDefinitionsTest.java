/*
 * Builds PHP function trees by hand, walks the control flow back from a read of `$a`, and checks
 * which assigned values reach that read. The test keeps the read variables it passes as return
 * expressions, so `reachingValues` can look up their access instructions. For each path back from
 * the read, `reachingValues` records the right-hand text of the first write it meets and stops
 * that path there. A write therefore hides any earlier write on the same path, but not writes on
 * other paths.
 */
package com.jetbrains.php.codeInsight.dataFlow;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.impl.PhpAccessVariableInstructionImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

/** The assignments of a variable that reach a read of it along the control flow. */
class PhpReachingDefinitionsTest {
  @BeforeAll
  static void loadPlugins() {
    // `@BeforeAll` runs this once for the class, before any test builds a tree.
    PluginManagerCore.loadPlugins();
  }

  @Test
  void aBranchLetsTwoAssignmentsReachTheReadALaterOneHidesAnEarlier() {
    MockProject project = new MockProject();
    // function f($c) { $a = 1; if ($c) { $a = 2; } return $a; }
    VariableImpl branched = variable("a");
    // function g() { $a = 1; $a = 2; return $a; }
    VariableImpl overwritten = variable("a");
    // Both functions go into one file. In `f`, walking back from the return meets `$a = 2` on the
    // taken branch and `$a = 1` on the path that skips it, so the result is {"1", "2"}. In `g`,
    // the walk meets `$a = 2` first and stops, so `$a = 1` never shows.
    file(project,
         function("f", List.of(parameter("c")), statement(assign(variable("a"), number("1"))),
                  ifThen(variable("c"), group(statement(assign(variable("a"), number("2"))))), ret(branched)),
         function("g", List.of(), statement(assign(variable("a"), number("1"))), statement(assign(variable("a"), number("2"))), ret(overwritten)));

    assertEquals(Set.of("1", "2"), reachingValues(branched));
    assertEquals(Set.of("2"), reachingValues(overwritten));
  }

  /** The values of the writes met first on each path back from the read. */
  private static Set<String> reachingValues(VariableImpl read) {
    // The read variable must map to a variable access instruction in the flow; the next line makes
    // sure it is a read and not a write.
    PhpAccessVariableInstruction instruction = PhpControlFlowUtil.getAccessInstruction(read, PhpAccessVariableInstruction.class);
    assertTrue(instruction.getAccess().isRead());
    Set<String> values = new TreeSet<>();
    PhpControlFlowUtil.processPreviousVariableAccesses(instruction, false, new PhpInstructionProcessor() {
      @Override
      public boolean processAccessVariableInstruction(PhpAccessVariableInstruction write) {
        // Returning true for a read lets the walk go on past it to earlier accesses on the same
        // path.
        if (!write.getAccess().isWrite()) return true;
        // The cast gives access to the assigned expression, and its text (for example "2") goes
        // into a sorted set, so a write reached along several paths counts once.
        values.add(((PhpAccessVariableInstructionImpl)write).getAssignedValue().getText());
        // Returning false ends this path at its first write, which is what hides `$a = 1` behind
        // `$a = 2` in `g`.
        return false;
      }
    });
    return values;
  }
}
