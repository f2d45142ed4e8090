/*
 * Builds PHP functions and methods as PSI trees by hand, places them in files of a mock project,
 * and checks the control-flow graphs made from them. dump prints each instruction with the numbers
 * of its successors; whole graphs are compared against that text, and the dump is passed as the
 * failure message of other assertions so a failure shows the full graph. The cases cover a while
 * loop with an if and two returns, a switch whose cases fall through, an argument passed to a
 * function that takes it by reference, and a catch reached from within nested try blocks.
 */
package com.jetbrains.php.codeInsight.controlFlow;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpConditionInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpEntryPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpExitPointInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpReturnInstruction;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.psi.elements.impl.FunctionImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.jetbrains.php.PhpFlowTrees.*;
import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

class PhpControlFlowTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
  }

  @Test
  void aBranchALoopAndTwoReturns() {
    MockProject project = new MockProject();
    // function f($a) { while ($a) { $a; } if ($a) { return 1; } return 2; }
    MethodImpl f = method(null, "f", List.of(parameter("a")),
                          group(whileLoop(variable("a"), group(statement(variable("a")))),
                                ifThen(variable("a"), group(ret(number("1")))),
                                ret(number("2"))));
    file(project, phpClass("C", f));
    PhpControlFlow flow = f.getControlFlow();
    PhpInstruction[] instructions = flow.getInstructions();
    // In the expected graph, the loop host at 3 goes to 4 (condition true, into the body) and 7
    // (false, past the loop); the body's read at 6 goes back to 2, the condition's read, closing
    // the loop. Both returns, 13 and 16, lead to the exit at 17.
    String dump = dump(instructions);
    // the whole graph: each instruction with the numbers of its successors
    assertEquals("""

                   0 PhpEntryPointInstructionImpl -> 1
                   1 PhpStatementInstructionImpl while ($a) { $a; } -> 2
                   2 PhpAccessVariableInstructionImpl $a READ -> 3
                   3 PhpLoopHostInstructionImpl while ($a) { $a; } -> 4,7
                   4 PhpConditionInstructionImpl $a true -> 5
                   5 PhpStatementInstructionImpl $a; -> 6
                   6 PhpAccessVariableInstructionImpl $a READ -> 2
                   7 PhpConditionInstructionImpl $a false -> 8
                   8 PhpStatementInstructionImpl if ($a) { return 1; } -> 9
                   9 PhpAccessVariableInstructionImpl $a READ -> 10
                   10 PhpHostInstructionImpl $a -> 11,14
                   11 PhpConditionInstructionImpl $a true -> 12
                   12 PhpStatementInstructionImpl return 1; -> 13
                   13 PhpReturnInstructionImpl return 1; -> 17
                   14 PhpConditionInstructionImpl $a false -> 15
                   15 PhpStatementInstructionImpl return 2; -> 16
                   16 PhpReturnInstructionImpl return 2; -> 17
                   17 PhpExitPointInstructionImpl ->\s
                   """, dump);

    assertInstanceOf(PhpEntryPointInstruction.class, instructions[0], dump);
    assertSame(flow.getEntryPoint(), instructions[0]);
    assertInstanceOf(PhpExitPointInstruction.class, instructions[instructions.length - 1], dump);
    // Each instruction's num equals its index in the array, which is what lets the successor
    // numbers in dump be read as positions.
    for (int i = 0; i < instructions.length; i++) assertEquals(i, instructions[i].num(), dump);

    // both returns, and nothing else, lead to the exit
    List<PhpInstruction> returns = Arrays.stream(instructions).filter(PhpReturnInstruction.class::isInstance).toList();
    // getArgument gives the returned value, so the texts 1 and 2 also show the returns come in
    // source order.
    assertEquals(List.of("1", "2"), returns.stream().map(r -> ((PhpReturnInstruction)r).getArgument().getText()).toList(), dump);
    // Both sides are copied into ArrayList so equals compares elements in order, whatever
    // collection type getPredecessors returns.
    assertEquals(new ArrayList<>(returns), new ArrayList<>(flow.getExitPoint().getPredecessors()), dump);

    // $a is read by the loop's condition, the loop's body and the if's condition
    List<PhpAccessVariableInstruction> reads = Arrays.stream(instructions).filter(PhpAccessVariableInstruction.class::isInstance)
      .map(PhpAccessVariableInstruction.class::cast).filter(access -> access.getAccess() == PhpAccessInstruction.Access.READ_ACCESS).toList();
    // The three reads are instructions 2, 6 and 9 of the graph, in that order.
    assertEquals(3, reads.size(), dump);

    // the loop: the true condition of the while goes into the body, whose read goes back to the condition
    PhpConditionInstruction loopTrue = (PhpConditionInstruction)Arrays.stream(instructions)
      .filter(i -> i instanceof PhpConditionInstruction && ((PhpConditionInstruction)i).getResult()).findFirst().orElseThrow();
    // loopTrue is the first condition with result true, instruction 4. isPredecessor takes the
    // later instruction first and the earlier one second: here the body's read at 6 comes after
    // the true condition at 4.
    assertTrue(PhpControlFlowUtil.isPredecessor(reads.get(1), loopTrue), dump);
    // The condition's read at 2 follows the body's read at 6 through the back edge 6 -> 2.
    assertTrue(PhpControlFlowUtil.isPredecessor(reads.get(0), reads.get(1)), dump);

    // the return of the branch comes only after its true condition; the last return can follow either condition
    int[] visits = {0};
    // Returning what the default processor returns keeps the walk as it would be without the
    // counter; only the count is added.
    PhpControlFlowUtil.processFlow(flow, new PhpInstructionProcessor() {
      @Override
      public boolean processReturnInstruction(PhpReturnInstruction instruction) {
        // A one-element array, because the anonymous class can capture only an effectively final
        // local, yet its element can still be changed.
        visits[0]++;
        return super.processReturnInstruction(instruction);
      }
    });
    // Two visits match the two return instructions, 13 and 16, in the graph.
    assertEquals(2, visits[0]);
  }

  @Test
  void aSwitchGoesFromEachCaseTestToItsBodyAndFallsThrough() {
    MockProject project = new MockProject();
    // function g($a) { switch ($a) { case 1: $a; case 2: return 2; default: return 3; } }
    MethodImpl g = method(null, "g", List.of(parameter("a")),
                          group(switchOf(variable("a"), caseOf(number("1"), statement(variable("a"))), caseOf(number("2"), ret(number("2"))),
                                         caseOf(null, ret(number("3"))))));
    file(project, phpClass("C", g));
    // In the expected graph, case 1's host at 3 goes to 4 (test true, jumping to its body at 9) or
    // to 5 (false, going on to case 2's host at 6); case 2's false test at 8 leads to the default
    // body at 13, built from caseOf with a null value. Case 1's body ends at 10 and goes straight
    // on to 11, the body of case 2.
    String dump = dump(g.getControlFlow().getInstructions());
    // a failed case test goes on to the next one, the last to the default body; case 1's body falls through into case 2's
    assertEquals("""

                   0 PhpEntryPointInstructionImpl -> 1
                   1 PhpStatementInstructionImpl switch ($a) { case 1: $a; case 2: return 2; default: return 3; } -> 2
                   2 PhpAccessVariableInstructionImpl $a READ -> 3
                   3 PhpHostInstructionImpl case 1: $a; -> 4,5
                   4 PhpCaseConditionInstructionImpl 1 true -> 9
                   5 PhpBaseCaseConditionInstructionImpl 1 false -> 6
                   6 PhpHostInstructionImpl case 2: return 2; -> 7,8
                   7 PhpCaseConditionInstructionImpl 2 true -> 11
                   8 PhpBaseCaseConditionInstructionImpl 2 false -> 13
                   9 PhpStatementInstructionImpl $a; -> 10
                   10 PhpAccessVariableInstructionImpl $a READ -> 11
                   11 PhpStatementInstructionImpl return 2; -> 12
                   12 PhpReturnInstructionImpl return 2; -> 15
                   13 PhpStatementInstructionImpl return 3; -> 14
                   14 PhpReturnInstructionImpl return 3; -> 15
                   15 PhpExitPointInstructionImpl ->\s
                   """, dump);
  }

  @Test
  void anArgumentIsReadByReferenceOnlyWhenTheCalleeTakesItSo() {
    MockProject project = new MockProject();
    // sort is declared with its parameter taken by reference and is added both to a project file
    // and to the index; count is given no declaration at all, and its argument is expected to be a
    // plain read.
    FunctionImpl sort = functionTakingByReference("sort", "array");
    file(project, sort);
    PhpIndex.getInstance(project).addFunction(sort);
    // function h($a) { sort($a); count($a); }
    VariableImpl sorted = variable("a");
    // A separate node for the same $a, so getAccessInstruction can find the instruction of each
    // argument on its own.
    VariableImpl counted = variable("a");
    MethodImpl h = method(null, "h", List.of(parameter("a")), group(statement(call("sort", sorted)), statement(call("count", counted))));
    file(project, phpClass("C", h));

    PhpAccessInstruction.Access byReference = PhpControlFlowUtil.getAccessInstruction(sorted, PhpAccessVariableInstruction.class).getAccess();
    // A by-reference read sets isReadRef but not isRead; the by-value read below is the reverse,
    // so the two flags never both hold here.
    assertTrue(byReference.isReadRef());
    assertFalse(byReference.isRead());
    PhpAccessInstruction.Access byValue = PhpControlFlowUtil.getAccessInstruction(counted, PhpAccessVariableInstruction.class).getAccess();
    assertTrue(byValue.isRead());
    assertFalse(byValue.isReadRef());
  }

  @Test
  void anInnerTryAfterACallStillReachesItsCatch() {
    MockProject project = new MockProject();
    // function f() { try { g(); try { $a; } catch (E $e) { $b; } } catch (F $f) {} }
    VariableImpl b = variable("b");
    FunctionImpl f = function("f", List.of(), tryCatch(group(statement(call("g")), tryCatch(group(statement(variable("a"))), "E", variable("e"),
                                                                                            group(statement(b)))), "F", variable("f"), group()));
    file(project, f);
    PhpAccessVariableInstruction readB = PhpControlFlowUtil.getAccessInstruction(b, PhpAccessVariableInstruction.class);
    // The call g() sits ahead of the inner try in the outer body; the check is that the read of $b
    // in the inner handler is still reached from the entry point, with the later instruction
    // passed first.
    assertTrue(PhpControlFlowUtil.isPredecessor(readB, f.getControlFlow().getEntryPoint()), dump(f.getControlFlow().getInstructions()));
  }

  private static String dump(PhpInstruction[] instructions) {
    // Each line is the instruction's own text, then -> and its successors' numbers joined by
    // commas; the exit has none, so its line ends in "-> " with a trailing space, which the
    // expected text keeps as \s. The "\n" prefix and suffix match the empty first line and the
    // final newline of the text blocks.
    return Arrays.stream(instructions)
      .map(i -> i + " -> " + i.getSuccessors().stream().map(s -> String.valueOf(s.num())).collect(Collectors.joining(",")))
      .collect(Collectors.joining("\n", "\n", "\n"));
  }
}
