/*
 * Sorts the members of Java classes into the node sections of a diagram: fields, constructors,
 * methods, properties and inner classes. Whether a field or an accessor method appears on its own
 * depends on whether the properties section is turned on; when it is, members that make up a
 * JavaProperty are shown as that property instead.
 */
package com.intellij.uml.java;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.uml.UmlIcons;
import com.intellij.uml.java.utils.UmlKotlinUtils;
import com.intellij.uml.utils.DiagramBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaUmlCategoryManager extends AbstractDiagramNodeContentManager {

  @NotNull
  public static final DiagramCategory FIELDS = new DiagramCategory(DiagramBundle.message("category.name.fields"), AllIcons.Nodes.Field);
  @NotNull
  public static final DiagramCategory CONSTRUCTORS = new DiagramCategory(DiagramBundle.message("category.name.constructors"), UmlIcons.Constructor);
  @NotNull
  public static final DiagramCategory METHODS = new DiagramCategory(DiagramBundle.message("category.name.methods"), AllIcons.Nodes.Method);
  @NotNull
  public static final DiagramCategory PROPERTIES = new DiagramCategory(DiagramBundle.message("category.name.properties"), AllIcons.Nodes.Property);
  /**
   * Unlike the other categories, this one is built with two extra boolean flags passed to
   * DiagramCategory.
   */
  @NotNull
  public static final DiagramCategory INNER_CLASSES = new DiagramCategory(DiagramBundle.message("category.name.inner.classes"), UmlIcons.Innerclass, false, true);

  /**
   * The order of this array is the order in which getContentCategories presents the sections.
   */
  private static final DiagramCategory @NotNull [] CATEGORIES = {FIELDS, CONSTRUCTORS, METHODS, PROPERTIES, INNER_CLASSES};

  public DiagramCategory @NotNull [] getContentCategories() {
    return CATEGORIES;
  }

  public boolean isInCategory(@Nullable final Object element, @NotNull final DiagramCategory category) {
    if (FIELDS.equals(category)) {
      // A field is listed as a field unless properties are enabled and it forms a property, in
      // which case it shows up only under PROPERTIES.
      return element instanceof PsiField && (!isCategoryEnabled(PROPERTIES) || JavaProperty.create((PsiField)element, true) == null);
    }
    if (CONSTRUCTORS.equals(category)) {
      return element instanceof PsiMethod && ((PsiMethod) element).isConstructor();
    }
    if (METHODS.equals(category)) {
      if (element instanceof PsiMethod) {
        final PsiMethod method = (PsiMethod)element;
        final boolean isPartOfProperty = JavaProperty.create(method) != null;
        // Constructors are always excluded. An accessor method is kept only when properties are
        // disabled and the method does not come from Kotlin. For example, getName in Java with
        // properties off gives true, and the same method with properties on gives false.
        return !method.isConstructor() && (!isPartOfProperty || !isCategoryEnabled(PROPERTIES) && !UmlKotlinUtils.isFromKotlin(method));
      }
      return false;
    }
    if (PROPERTIES.equals(category)) {
      return element instanceof JavaProperty;
    }
    // Every other category, including INNER_CLASSES, ends up here and returns false.
    return false;
  }
}
