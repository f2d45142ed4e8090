/*
 * Reports class constant references whose constant resolves to no declaration while the class part
 * does resolve, covering direct ClassName::NAME references and field references accepted by
 * PhpPsiUtil.classConstantReferenceViaVariable. Before reporting, a reaching-definitions pass
 * checks the class FQN joined to the constant name, and the problem is dropped only when that pass
 * finds the constant can be defined and is never undefined. When the target class resolves, a
 * quick fix inserts an empty const declaration into it and opens the file at its semicolon.
 */
package com.jetbrains.php.lang.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.php.PhpBundle;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.codeInsight.controlFlow.instructions.PhpInstruction;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpDFAUtil;
import com.jetbrains.php.codeInsight.dataFlow.reachingDefinition.PhpReachingDefinitionsDFAnalyzer;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.inspections.quickfix.PhpQuickFixBase;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpElementTypes;
import com.jetbrains.php.lang.psi.PhpCodeEditUtil;
import com.jetbrains.php.lang.psi.PhpPsiElementFactory;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.ClassConstantReference;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.FieldReference;
import com.jetbrains.php.lang.psi.elements.MemberReference;
import com.jetbrains.php.lang.psi.elements.PhpClass;
import com.jetbrains.php.lang.psi.elements.PhpExpression;
import com.jetbrains.php.lang.psi.elements.PhpReference;
import com.jetbrains.php.lang.psi.resolve.types.PhpType;
import com.jetbrains.php.lang.psi.visitors.PhpElementVisitor;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class PhpUndefinedClassConstantInspection extends PhpUndefinedMemberInspection {

    private static final AddConstantDeclarationQuickFix FIX = new AddConstantDeclarationQuickFix();
    private static final LocalQuickFix[] FIXES = new LocalQuickFix[]{FIX};
    /**
     * One analyzer built with the function name "defined", reused for every reference checked.
     */
    private static final PhpReachingDefinitionsDFAnalyzer DF_ANALYZER = new PhpFqnSimpleFunctionDefinedDfaAnalyzer("defined");

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
        return new PhpElementVisitor() {
            public void visitPhpClassConstantReference(ClassConstantReference classReference) {
                // Here the class part counts as resolved unless noResolvedDeclarationExists
                // returns true for it.
                checkConstantReference(classReference, classReference.getClassReference(),
                        clReference -> !PhpUndefinedFieldInspection.noResolvedDeclarationExists(clReference));
            }

            @Override
            public void visitPhpFieldReference(FieldReference fieldReference) {
                if (!PhpPsiUtil.classConstantReferenceViaVariable(fieldReference)) {
                    return;
                }
                // For these references the class counts as resolved by looking its types up in the
                // index instead.
                checkConstantReference(fieldReference, fieldReference.getClassReference(),
                        PhpUndefinedClassConstantInspection::classReferenceIsResolved);
            }

            private void checkConstantReference(MemberReference constantReference, PhpExpression classReference,
                                                Predicate<PhpReference> classReferenceIsResolved) {
                ASTNode constantNameNode = constantReference.getNameNode();
                if (constantNameNode == null || constantNameNode.getElementType() == PhpTokenTypes.kwCLASS) {
                    return; // Exclude class constants with ::class syntax
                }
                // Nothing is reported when the class part is not a PhpReference or does not
                // resolve, leaving only cases where the class is known but the constant is not.
                if (!(classReference instanceof PhpReference) || !classReferenceIsResolved.test((PhpReference) classReference)) {
                    return;
                }
                ResolveResult[] resolvedMembers = constantReference.multiResolve(false);
                // Any resolve result counts as a declaration; only an empty result goes on to the
                // flow check.
                if (resolvedMembers.length == 0) {
                    Ref<Boolean> canBeUndefined = new Ref<Boolean>(false);
                    Ref<Boolean> canBeDefined = new Ref<Boolean>(false);
                    performDfaReachability(constantReference, (PhpReference) classReference, canBeDefined, canBeUndefined);

                    // Both flags start false and stay so when the analysis cannot run, which
                    // reports. Only canBeDefined true with canBeUndefined false suppresses; true
                    // and true still reports.
                    if (!canBeDefined.get() || canBeUndefined.get()) {
                        LocalQuickFix[] fixes = LocalQuickFix.EMPTY_ARRAY;
                        PhpType type = classReference.getGlobalType();
                        // On-the-fly messages name the class type relative to the reference's
                        // namespace; batch runs use a fixed message.
                        String message = isOnTheFly ? PhpBundle.message("constant.ref.not.found.in", type.toStringRelativized(constantReference.getNamespaceName()))
                                : PhpBundle.message("inspection.message.constant.ref.not.found");
                        PhpClass resolvedClass = PhpQuickFixBase.resolveClass(constantReference, false);
                        // The fix is offered only when a target class resolves, since applyFix
                        // inserts into it.
                        if (resolvedClass != null) {
                            fixes = FIXES;
                        }
                        // Registered on the name token; applyFix climbs from it to the enclosing
                        // MemberReference.
                        holder.registerProblem(constantNameNode.getPsi(), message, fixes);
                    }
                }
            }
        };
    }

    /**
     * Fills the caller-owned flags from a reaching-definitions run starting at the control-flow
     * instruction nearest the reference; without that instruction or a name the flags are left
     * untouched.
     */
    public static void performDfaReachability(MemberReference constantReference, PhpReference classReference,
                                              Ref<Boolean> canBeDefined, Ref<Boolean> canBeUndefined) {
        final PhpInstruction startInstruction = PhpUndefinedClassInspection.findNearestInstruction(constantReference);
        final String constantName = constantReference.getName();
        if (startInstruction != null && constantName != null) {
            PhpDFAUtil.performReachingDefinitions(startInstruction, canBeDefined, canBeUndefined,
                    classReference.getFQN() + "::" + constantName, DF_ANALYZER);
        }
    }

    private static boolean classReferenceIsResolved(@NotNull PhpReference classReference) {
        PhpIndex index = PhpIndex.getInstance(classReference.getProject());
        // True when at least one type of the class expression has an index entry by FQN; an empty
        // type set gives false.
        return classReference.getGlobalType().getTypes().stream().anyMatch(type -> !index.getAnyByFQN(type).isEmpty());
    }

    private static class AddConstantDeclarationQuickFix extends PhpQuickFixBase {

        @Override
        @NotNull
        public String getName() {
            return PhpBundle.message("add.constant.declaration.quick.fix.text");
        }

        @NotNull
        @Override
        public String getFamilyName() {
            return getName();
        }

        @Override
        public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
            PsiElement element = descriptor.getPsiElement();
            MemberReference reference = PsiTreeUtil.getParentOfType(element, MemberReference.class, false);
            PhpClass phpClass = resolveClass(reference, false);
            if (phpClass == null) {
                return;
            }
            PsiElement problem = descriptor.getPsiElement();
            // Parses a throwaway class holding the constant with an empty value, so the factory
            // yields a Field whose parent is a whole constant declaration ready to insert.
            Field constantDeclaration = PhpPsiElementFactory.createFromText(phpClass.getProject(), Field.class,
                    "class c { const " + problem.getText() + " = ;}");
            assert constantDeclaration != null;

            PsiElement insert = PhpCodeEditUtil.insertClassMember(phpClass, constantDeclaration.getParent());
            ASTNode constantNode = insert.getNode();
            // Only an inserted class-constants node is searched for its semicolon; the file opens
            // there, just after the empty '=' where the value belongs.
            if (constantNode != null && constantNode.getElementType() == PhpElementTypes.CLASS_CONSTANTS) {
                ASTNode assign = constantNode.findChildByType(PhpTokenTypes.opSEMICOLON);
                if (assign != null) {
                    PhpCodeUtil.openRelatedFile(project, assign.getPsi());
                }
            }
        }
    }
}
