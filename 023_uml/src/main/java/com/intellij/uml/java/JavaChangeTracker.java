/*
 * Compares the before and after versions of a Java file and reports which classes, members and
 * type relations were added, removed or changed. Static PsiFilter instances choose the elements to
 * compare: non-anonymous classes as nodes, fields and methods outside anonymous classes as node
 * content, and references in extends or implements lists as relationships.
 * PsiChangeTracker.getElementsChanged applies each filter to both files. getRelationships turns
 * the changed references into edges and then adds an inner-class edge for every nested class in
 * the after file.
 */
package com.intellij.uml.java;

import com.intellij.diagram.ChangeTracker;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vcs.changes.PsiChangeTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.JavaRecursiveElementVisitor;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReferenceList;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class JavaChangeTracker extends ChangeTracker<PsiClass, PsiNamedElement, PsiJavaCodeReferenceElement> {
  private static final PsiFilter<PsiMethod> METHOD_FILTER = new PsiFilter<>(PsiMethod.class) {
    @Override
    public boolean accept(final PsiMethod element) {
      return !isAnonymousClass(element.getContainingClass());
    }
  };
  private static final PsiFilter<PsiField> FIELD_FILTER = new PsiFilter<>(PsiField.class) {
    @Override
    public boolean accept(final PsiField element) {
      return !isAnonymousClass(element.getContainingClass());
    }
  };
  private static final PsiFilter<PsiClass> CLASS_FILTER = new PsiFilter<>(PsiClass.class) {
    @Override
    public boolean accept(final PsiClass element) {
      return !isAnonymousClass(element);
    }
  };
  /**
   * Both content filters reject members whose containing class is anonymous, so the members of
   * anonymous classes never count as node content.
   */
  private static final PsiFilter[] CONTENT_FILTERS = new PsiFilter[]{FIELD_FILTER, METHOD_FILTER};
  private static final PsiFilter<PsiClass>[] NODE_FILTERS = new PsiFilter[]{CLASS_FILTER};
  private static final JavaRefFilter EXTENDS_FILTER = new JavaRefFilter(PsiReferenceList.Role.EXTENDS_LIST);
  private static final JavaRefFilter IMPLEMENTS_FILTER = new JavaRefFilter(PsiReferenceList.Role.IMPLEMENTS_LIST);
  private static final JavaRefFilter[] REL_FILTERS = new JavaRefFilter[]{EXTENDS_FILTER, IMPLEMENTS_FILTER};

  public JavaChangeTracker(final Project project, final PsiFile oldProjectPsi, final PsiFile newProjectPsi) {
    super(project, oldProjectPsi, newProjectPsi);
  }

  private static boolean isAnonymousClass(final PsiClass after) {
    return after instanceof PsiAnonymousClass;
  }

  /**
   * The shared static array is handed out directly, not copied.
   */
  public PsiFilter<PsiClass>[] getNodeFilters() {
    return NODE_FILTERS;
  }

  public PsiFilter<PsiNamedElement>[] getNodeContentFilters() {
    return CONTENT_FILTERS;
  }

  public PsiFilter<PsiJavaCodeReferenceElement>[] getRelationshipFilters() {
    return REL_FILTERS;
  }

  public String getPresentableName(final PsiNamedElement e) {
    if (e instanceof PsiMethod) {
      return JavaUmlElementManager.getMethodSignature((PsiMethod)e);
    }
    return super.getPresentableName(e);
  }

  /**
   * The containing file is not used; classes are identified only by their qualified name.
   */
  public String getQualifiedName(final PsiClass psiClass, final VirtualFile containingFile) {
    return psiClass.getQualifiedName();
  }

  public String getType(final PsiNamedElement member) {
    PsiType type = null;
    if (member instanceof PsiMethod) {
      type = ((PsiMethod)member).getReturnType();
    }
    else if (member instanceof PsiField) {
      type = ((PsiField)member).getType();
    }
    // Constructors have no return type, and other members are neither methods nor fields, so in
    // those cases the text comes from the superclass.
    return type == null ? super.getType(member) : type.getPresentableText();
  }

  /**
   * The node map is built on the first call to getNodeElements and then reused, so later calls
   * return the same map object.
   */
  private Map<PsiClass, FileStatus> map = null;

  public Map<PsiClass, FileStatus> getNodeElements() {
    if (map == null) {
      map = new HashMap<PsiClass, FileStatus>();
      for (final PsiFilter<PsiClass> filter : getNodeFilters()) {
        map.putAll(PsiChangeTracker.getElementsChanged(getAfter(), getBefore(), filter));
      }
    }
    return map;
  }

  public RelationshipInfo[] getRelationships() {
    List<RelationshipInfo> result = new ArrayList<RelationshipInfo>();
    for (final PsiFilter<PsiJavaCodeReferenceElement> filter : getRelationshipFilters()) {
      final Map<PsiJavaCodeReferenceElement, FileStatus> map = PsiChangeTracker.getElementsChanged(getAfter(), getBefore(), filter);
      // The edge type is chosen by the identity of the filter: anything other than EXTENDS_FILTER
      // is treated as IMPLEMENTS.
      final EdgeType type = filter == EXTENDS_FILTER ? EdgeType.EXTENDS : EdgeType.IMPLEMENTS;
      for (final PsiJavaCodeReferenceElement key : map.keySet()) {
        final PsiClass cls = getContainingClass(key);
        // References with no enclosing class are skipped because the edge would have no source.
        if (cls != null) {
          result.add(
            new RelationshipInfo(cls.getQualifiedName(), key.getQualifiedName(), type, map.get(key))
          );
        }
      }
    }

    // Inner-class edges come only from the after file and are always marked NOT_CHANGED, whatever
    // the diff reported.
    final PsiFile after = getAfter();
    if (after != null) {
      // add inner-class relations
      final JavaRecursiveElementVisitor classVisitor = new JavaRecursiveElementVisitor() {
        public void visitClass(final PsiClass from) {
          // Calling the superclass first keeps the recursion going, so classes nested several
          // levels deep are also visited.
          super.visitClass(from);
          if (!(from instanceof PsiAnonymousClass)) {
            final PsiClass to = from.getContainingClass();
            // For example, class B nested in class A gives an edge from B to A of type INNER.
            // Top-level classes have no containing class and produce no edge.
            if (to != null && to != from) {
              result.add(new RelationshipInfo(from.getQualifiedName(), to.getQualifiedName(), EdgeType.INNER, FileStatus.NOT_CHANGED));
            }
          }
        }
      };
      after.accept(classVisitor);
    }

    return result.toArray(RelationshipInfo.EMPTY);
  }

  public PsiNamedElement findElementByFQN(final Project project, final String fqn) {
    return JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
  }

  public boolean isContainerFor(final PsiClass aClass, final PsiNamedElement element) {
    // An element belongs to aClass only when its direct parent is equivalent to that class.
    return aClass.getManager().areElementsEquivalent(element.getParent(), aClass);
  }

  private static class JavaRefFilter extends PsiFilter<PsiJavaCodeReferenceElement> {
    private final PsiReferenceList.Role myRole;

    JavaRefFilter(final PsiReferenceList.Role role) {
      super(PsiJavaCodeReferenceElement.class);
      myRole = role;
    }

    public boolean accept(final PsiJavaCodeReferenceElement element) {
      final PsiElement parent = element.getParent();
      // For example, in "class A extends B" the reference B has the extends list as its parent, so
      // only EXTENDS_FILTER accepts it.
      return parent instanceof PsiReferenceList && ((PsiReferenceList)parent).getRole() == myRole;
    }

    @Override
    public boolean areEquivalent(final PsiJavaCodeReferenceElement e1, final PsiJavaCodeReferenceElement e2) {
      // Two references are treated as the same when both the referenced name and the name of the
      // owning class match.
      try {
        return e1.getQualifiedName().equals(e2.getQualifiedName()) &&
               getContainingClass(e1).getQualifiedName().equals(getContainingClass(e2).getQualifiedName());
      } catch (NullPointerException e) {
        return false;
      } catch (ClassCastException cce) {
        return false;
      }
    }
  }

  @Nullable
  private static PsiClass getContainingClass(final PsiJavaCodeReferenceElement ref) {
    // The path is reference, then its reference list, then the class that declares that list. For
    // "class A implements I", this returns A for the reference I.
    final PsiElement p = ref.getParent();
    if (p != null) {
      final PsiElement cls = p.getParent();
      if (cls instanceof PsiClass) {
        return (PsiClass)cls;
      }
    }
    return null;
  }
}
