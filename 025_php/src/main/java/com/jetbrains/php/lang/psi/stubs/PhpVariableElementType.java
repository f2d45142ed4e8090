/*
 * Builds, serializes and indexes stubs for PHP variables that sit at the top level of a file,
 * outside any function or method body. createStub records the variable's name, declared type,
 * doc-comment flag and an assigned type inferred from control flow; serialize and deserialize must
 * write and read these fields in the same order. isApplicableForStub decides which variable nodes
 * get stubs, and prevVariableForStubExists reuses it so that only the first stubbed access along
 * control flow carries an inferred type. indexStub adds each named stub to the variable index.
 */
package com.jetbrains.php.lang.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.io.StringRef;
import com.jetbrains.php.codeInsight.PhpScopeHolder;
import com.jetbrains.php.codeInsight.controlFlow.PhpControlFlowUtil;
import com.jetbrains.php.codeInsight.controlFlow.PhpInstructionProcessor;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpAccessVariableInstruction;
import com.jetbrains.php.lang.PhpLangUtil;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.PhpPsiElement;
import com.jetbrains.php.lang.psi.elements.Variable;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeAnalyserVisitor;
import com.jetbrains.php.lang.psi.resolve.types.PhpTypeSignatureKey;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpVariableIndex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class PhpVariableElementType extends PhpStubElementType<PhpVariableStub, Variable> {

  public PhpVariableElementType(@NotNull String debugName) {
    super(debugName);
  }

  @Override
  public Variable createPsi(@NotNull PhpVariableStub stub) {
    return new VariableImpl(stub);
  }

  @Override
  @NotNull
  public PhpVariableStub createStub(@NotNull Variable psi, StubElement parentStub) {
    PhpType type = inferredAssignedTypeToGlobalVariable(psi);
    return new PhpVariableStubImpl(parentStub, this, StringRef.fromString(psi.getName()),
                                   psi.getType(), type, PhpNamedStubBase.packDocCommentPresence(psi));
  }

  @NotNull
  public static PhpType inferredAssignedTypeToGlobalVariable(Variable variable) {
    if (variable instanceof VariableImpl) {
      // When a green stub is already attached, its stored inferred type is returned directly, so
      // no new control-flow analysis runs.
      PhpVariableStub stub = ((VariableImpl)variable).getGreenStub();
      if (stub instanceof PhpVariableStubImpl) {
        PhpType inferredType = ((PhpVariableStubImpl)stub).getInferredAssignedType();
        return inferredType;
      }
    }

    // A later stubbed access to the same variable gets EMPTY, which leaves the inferred type on
    // the earliest stubbed access only.
    if (prevVariableForStubExists(variable.getNode())) {
      return PhpType.EMPTY;
    }


    PhpAccessVariableInstruction instr = PhpControlFlowUtil.getAccessInstruction(variable, PhpAccessVariableInstruction.class);

    PhpScopeHolder holder = PhpPsiUtil.getScopeHolder(variable);
    if (holder != null && instr != null) {
      PhpTypeAnalyserVisitor visitor = new PhpTypeAnalyserVisitor();
      // Infers the variable's type as it stands at the scope's exit point, so assignments along
      // every path before the end are taken into account.
      PhpType resolvedType = visitor.inferVariableType(variable, variable.getName(), holder.getControlFlow().getExitPoint(), holder);
      // Removes types that are signed as a reference to this same variable; the first two
      // characters of the signature are skipped before the names are compared.
      PhpType withoutVarAlias = resolvedType.filterOut(
        t -> PhpTypeSignatureKey.VARIABLE.isSigned(t) && PhpLangUtil.equalsVariableNames(t.substring(2), variable.getName()));
      // If a self-reference was removed or inference found nothing, the declared type is added so
      // the result does not come back empty or only self-referential.
      boolean unusedRefAssignment = withoutVarAlias.size() != resolvedType.size() || resolvedType.isEmpty();
      //push to resolvedType static(declaration) type of variable
      PhpType resolvedTypeWithDeclaration = unusedRefAssignment ? new PhpType().add(withoutVarAlias).add(variable.getType())
                                                                : withoutVarAlias;
      return resolvedTypeWithDeclaration;
    }
    else {
      // Without a scope holder or an access instruction there is no flow to analyse, so only the
      // declared type is used.
      return variable.getType();
    }
  }

  @Override
  public void serialize(@NotNull PhpVariableStub stub, @NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeName(stub.getName());
    writePhpType(dataStream, stub.getType());
    // The field order here must match deserialize exactly, or every stub read back afterwards
    // would be misparsed.
    dataStream.writeShort(stub.getFlags());
    // The cast requires every stub passed here to be a PhpVariableStubImpl.
    writePhpType(dataStream, ((PhpVariableStubImpl)stub).getInferredAssignedType());
  }

  @Override
  @NotNull
  public PhpVariableStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    StringRef ref = dataStream.readName();
    PhpType type = readPhpType(dataStream);
    short flags = dataStream.readShort();
    PhpType inferredType = readPhpType(dataStream);
    return new PhpVariableStubImpl(parentStub, this, ref, type, inferredType, flags);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return isApplicableForStub(node);
  }

  private static boolean prevVariableForStubExists(ASTNode variableNode) {
    PhpPsiElement contextVariable = (PhpPsiElement)variableNode.getPsi();
    PhpAccessVariableInstruction instr = PhpControlFlowUtil.getAccessInstruction(contextVariable, PhpAccessVariableInstruction.class);

    // A Ref is used because the anonymous processor cannot assign to a local variable of the
    // enclosing method.
    Ref<Boolean> prevStubVariableExists = new Ref<>(Boolean.FALSE);
    if (instr != null) {
      PhpControlFlowUtil.processPreviousVariableAccesses(instr, false, new PhpInstructionProcessor() {
        @Override
        public boolean processAccessVariableInstruction(PhpAccessVariableInstruction instr) {
          if (isApplicableForStub(instr.getAnchor().getNode())) {
            prevStubVariableExists.set(true);
            // Returning false stops the walk over earlier accesses at the first stubbed one found.
            return false;
          }
          return super.processAccessVariableInstruction(instr);
        }
      });
    }
    return prevStubVariableExists.get();
  }


  private static boolean isApplicableForStub(ASTNode variableNode) {
    if (variableNode.getElementType() != PhpStubElementTypes.VARIABLE) {
      return false;
    }

    // Walks up the ancestors until it reaches the root or meets one of the constructs below.
    ASTNode cur = variableNode.getTreeParent();
    do {
      if (cur == null) {
        // Reaching the root means no loop, condition, concatenation, reference, parameter list,
        // function or method encloses the node, so it is stubbed only when it is a declaration.
        return ((Variable)variableNode.getPsi()).isDeclaration();
      }

      IElementType elementType = cur.getElementType();

      if (elementType == PhpElementTypes.WHILE ||
          elementType == PhpElementTypes.DO_WHILE ||
          elementType == PhpElementTypes.FOR ||
          elementType == PhpElementTypes.FOREACH ||
          elementType == PhpElementTypes.IF ||
          elementType == PhpElementTypes.CONCATENATION_EXPRESSION ||
          elementType == PhpElementTypes.METHOD_REFERENCE ||
          elementType == PhpElementTypes.FIELD_REFERENCE ||
          elementType == PhpElementTypes.PARAMETER_LIST) {
        // Breaking leads to the false return below, so variables nested in these constructs get no
        // stub.
        break;
      }
      else if (elementType == PhpStubElementTypes.CLASS_METHOD || elementType == PhpStubElementTypes.FUNCTION) {
        // Variables inside a function or method body are excluded from stubbing.
        return false;
      }

      cur = cur.getTreeParent();
    }
    while (true);
    return false;
  }

  @Override
  public void indexStub(@NotNull PhpVariableStub stub, @NotNull IndexSink sink) {
    String name = stub.getName();
    // Stubs with a null name are not indexed.
    if (name != null)
      sink.occurrence(PhpVariableIndex.KEY, name);
  }
}
