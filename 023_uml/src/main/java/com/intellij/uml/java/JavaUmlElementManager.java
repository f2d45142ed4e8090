/*
 * Turns Java and Kotlin PSI elements into diagram content: it picks the element a diagram starts
 * from (a seed) out of action contexts, the editor caret or a drag-and-drop. It decides which
 * elements become nodes, lists a class's items and renders their titles, names, types, tooltips
 * and icons. tryInterpretAsSeed is the shared rule behind findInDataContext,
 * findElementsInDataContext and isAcceptedForDnD. getMethodSignature serves both as the sort key
 * for a class's methods and as their displayed text. getCommonStyleFor supplies the strikeout and
 * italic styling used by most item renderers, and the nested IconManager builds layered icons with
 * a visibility marker.
 */
package com.intellij.uml.java;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaDirectoryService;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassOwner;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocCommentOwner;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEnumConstant;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiQualifiedNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.PsiTypeParameterList;
import com.intellij.psi.impl.ElementPresentationUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.icons.RowIcon;
import com.intellij.uml.java.utils.DiagramJavaBundle;
import com.intellij.uml.java.utils.HidingParametersDelegatingClass;
import com.intellij.uml.java.utils.HidingParametersDelegatingMethod;
import com.intellij.uml.java.utils.JavaDefaultParameterlessConstructor;
import com.intellij.uml.java.utils.LightElementFacade;
import com.intellij.uml.java.utils.NullabilityUtils;
import com.intellij.uml.java.utils.UmlJavaUtils;
import com.intellij.uml.java.utils.UmlKotlinUtils;
import com.intellij.uml.utils.DiagramBundle;
import com.intellij.util.BitUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.VisibilityIcons;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.ElementPresentation;
import com.intellij.xml.util.XmlStringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.swing.Icon;

import org.apache.commons.lang.ArrayUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Diagram element manager for the Java UML provider; nodes are non-anonymous classes and packages,
 * and a class node's items are its fields, methods and derived properties.
 */
@SuppressWarnings("UnstableApiUsage")
public final class JavaUmlElementManager extends AbstractDiagramElementManager<PsiElement> {

  /**
   * Tries the context's PSI element as a seed first, then falls back to the class at the editor
   * caret. Returns null when there is no editor, no file can be found, or the caret yields no
   * class.
   */
  @Override
  public @Nullable PsiElement findInDataContext(@NotNull DataContext context) {
    PsiElement initialElement = CommonDataKeys.PSI_ELEMENT.getData(context);
    Project project = CommonDataKeys.PROJECT.getData(context);
    PsiElement initialElementAsSeed = tryInterpretAsSeed(initialElement, project);
    if (initialElementAsSeed != null) return initialElementAsSeed;

    Editor editor = CommonDataKeys.EDITOR.getData(context);
    if (editor == null) return null;
    PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(context);

    // When the context carries no file, the file is looked up from the editor's document, which
    // needs the project.
    if (psiFile == null && project != null) {
      psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    }
    if (psiFile == null) {
      return null;
    }

    PsiElement seedFromEditor = tryExtractSeedFromEditor(editor, psiFile);
    if (seedFromEditor != null && !(seedFromEditor instanceof PsiClassOwner)) {
      return seedFromEditor;
    }
    return null;
  }

  /**
   * Maps an arbitrary element to a seed, or returns null. A directory becomes its package only if
   * that package lives in that one directory; otherwise the directory itself is returned. A
   * directory with no project falls through to the checks below. Packages need a project, and the
   * light-element facade is then asked for a file, a class, or a constructor.
   */
  public static @Nullable PsiElement tryInterpretAsSeed(@Nullable PsiElement element, @Nullable Project project) {
    if (element == null) return null;

    if (element instanceof PsiDirectory && project != null) {
      PsiDirectory dir = (PsiDirectory)element;
      PsiPackage aPackage = getDirectoryPackage(dir);
      return aPackage != null && isPackageContainedInOneDirectory(project, aPackage, dir) ? aPackage : element;
    }

    if (element instanceof PsiPackage) {
      return project == null ? null : element;
    }


    // Order matters: file, then class, then method, so an element the facade can view as a file is
    // returned as the file.
    PsiClassOwner lightFile = LightElementFacade.asJavaPsiFile(element);
    if (lightFile != null) return lightFile;

    PsiClass lightClass = LightElementFacade.asJavaPsiClass(element);
    if (lightClass != null) return lightClass;

    PsiMethod lightMethod = LightElementFacade.asJavaPsiMethod(element);
    // Only constructors stand for their class; ordinary methods are not seeds and fall through to
    // null.
    if (lightMethod != null && lightMethod.isConstructor()) {
      return lightMethod.getContainingClass();
    }

    return null;
  }

  /**
   * Finds the class at the caret. A reference at or around the caret (non-strict search, so the
   * caret element itself counts) wins if it resolves to a class. Otherwise the nearest enclosing
   * class is used, climbing past anonymous classes.
   */
  private static PsiElement tryExtractSeedFromEditor(@NotNull Editor editor, @NotNull PsiFile psiFile) {
    PsiElement target = PsiUtilCore.getElementAtOffset(psiFile, editor.getCaretModel().getOffset());
    // Searches upward starting with the element itself for the first PsiReference ancestor.
    PsiReference reference = (PsiReference)PsiTreeUtil.findFirstParent(target, false, it -> it instanceof PsiReference);
    PsiClass resolved = LightElementFacade.asJavaPsiClass(reference != null ? reference.resolve() : null);
    PsiElement psiClassOriginal = resolved != null ? resolved : PsiTreeUtil.findFirstParent(target, LightElementFacade::isJavaPsiClass);
    while (LightElementFacade.isJavaPsiAnonymousClass(psiClassOriginal)) {
      // anonymous classes are skipped in favour of the enclosing class
      psiClassOriginal = PsiTreeUtil.findFirstParent(psiClassOriginal, true, LightElementFacade::isJavaPsiClass);
    }
    return LightElementFacade.asJavaPsiClass(psiClassOriginal);
  }

  /**
   * True only when the package has exactly one directory in the project-wide scope and that
   * directory equals dir; a package split across two source roots gives false.
   */
  public static boolean isPackageContainedInOneDirectory(@NotNull Project project,
                                                         @NotNull PsiPackage aPackage,
                                                         @NotNull PsiDirectory dir) {
    PsiDirectory[] dirs = aPackage.getDirectories(GlobalSearchScope.allScope(project));
    return dirs.length == 1 && dir.equals(dirs[0]);
  }

  /**
   * Null when the Java directory service is unavailable or the directory maps to no package.
   */
  public static @Nullable PsiPackage getDirectoryPackage(@NotNull PsiDirectory dir) {
    JavaDirectoryService service = JavaDirectoryService.getInstance();
    return service == null ? null : service.getPackage(dir);
  }

  /**
   * Walks every virtual file under dir and keeps those the facade accepts as Java PSI files;
   * mapNotNull drops entries with no PSI file or no Java view.
   */
  public static @NotNull List<PsiFile> getAllPsiFilesRecursively(@NotNull Project project, @NotNull PsiDirectory dir) {
    List<VirtualFile> result = VfsUtil.collectChildrenRecursively(dir.getVirtualFile());
    return ContainerUtil.mapNotNull(result, it -> {
      PsiFile psiFile = PsiManager.getInstance(project).findFile(it);
      return LightElementFacade.asJavaPsiFile(psiFile);
    });
  }

  /**
   * Yields class-owning files first, then one entry per subdirectory: either its package, when
   * that package sits in that directory alone, or the recursive contents of that subdirectory.
   * When dir belongs to a package, files are taken from allFiles filtered by package membership
   * instead of dir.getFiles().
   */
  public static @NotNull Stream<PsiElement> getAllPackagesOrClassOwnersRecursively(@NotNull Project project,
                                                                                   @NotNull PsiDirectory dir,
                                                                                   @Nullable PsiPackage packageDirectoryBelongsTo,
                                                                                   @NotNull List<PsiFile> allFiles) {
    JavaPsiFacade javaFacade = JavaPsiFacade.getInstance(project);
    PsiFile[] directoryFiles = packageDirectoryBelongsTo != null ?
                               ContainerUtil
                                 .filter(allFiles, it -> javaFacade.isInPackage(it, packageDirectoryBelongsTo))
                                 .toArray(PsiFile.EMPTY_ARRAY) :
                               dir.getFiles();
    return Stream.concat(
      Arrays.stream(directoryFiles).filter(it -> it instanceof PsiClassOwner),
      Arrays.stream(dir.getSubdirectories()).flatMap(it -> {
        PsiPackage aPackage = getDirectoryPackage(it);
        return aPackage != null && isPackageContainedInOneDirectory(project, aPackage, it) ?
               Stream.of(aPackage) :
               getAllPackagesOrClassOwnersRecursively(project, it, aPackage, allFiles);
      })
    );
  }

  // we are allowed to interpret it as multi only if it leads to multiple interpretable elements
  @Override
  public @NotNull Collection<PsiElement> findElementsInDataContext(@NotNull DataContext context) {
    // Each selected element goes through tryInterpretAsSeed; nulls and duplicates vanish in the
    // set. Two selected classes give both; a class plus a non-constructor method leaves one seed
    // and so an empty result.
    PsiElement[] initialElements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context);
    Project project = CommonDataKeys.PROJECT.getData(context);
    if (initialElements != null) {
      Set<PsiElement> result = ContainerUtil.map2SetNotNull(Arrays.asList(initialElements), it -> tryInterpretAsSeed(it, project));
      Set<PsiElement> set = result.size() > 1 ? result : Collections.emptySet();
      return set;
    }


    // With no element array in the context there is never a multi-element interpretation.
    Set<PsiElement> set = Collections.emptySet();
    return set;
  }


  @Override
  public boolean canBeBuiltFrom(@Nullable Object element) {
    // Diagrams can be built from anything usable as a node, plus whole class-owning files and
    // directories.
    return isAcceptableAsNode(element) || element instanceof PsiClassOwner || element instanceof PsiDirectory;
  }

  public static boolean isAcceptedForDnD(@Nullable Object element) {
    if (!(element instanceof PsiElement)) return false;
    PsiElement psiElement = (PsiElement) element;
    // Drag-and-drop uses the element's own project, so directories and packages can resolve.
    return tryInterpretAsSeed(psiElement, psiElement.getProject()) != null;
  }

  @Override
  public boolean isAcceptableAsNode(@Nullable Object element) {
    return isAcceptableAsNodeForJavaUml(element);
  }

  public static boolean isAcceptableAsNodeForJavaUml(@Nullable Object element) {
    // Anonymous classes are never nodes; any other class and any package is.
    if (element instanceof PsiClass) return !(element instanceof PsiAnonymousClass);
    return element instanceof PsiPackage;
  }

  /**
   * Get the fields, methods (ordered by signature) and properties (ordered by name) of the class.
   */
  @Override
  public Object @NotNull [] getNodeItems(PsiElement parent) {
    // Non-class parents such as packages show no items.
    if (!(parent instanceof PsiClass)) {
      PsiElement[] elements = PsiElement.EMPTY_ARRAY;
      return elements;
    }

    PsiClass psiClass = (PsiClass) parent;
    ArrayList<Object> elements = new ArrayList<>();
    // Keyed by name, so only the first property added for a name is kept; TreeSet.add does not
    // replace, so method-derived properties win over field-derived ones.
    TreeSet<JavaProperty> properties = new TreeSet<>(Comparator.comparing(JavaProperty::getName));

    // Kotlin fields are not listed as plain fields; they surface below as properties instead.
    if (!UmlKotlinUtils.isFromKotlin(psiClass)) {
      ContainerUtil.addAll(elements, psiClass.getFields());
    }
    Collection<PsiMethod> methods = getClassMethods(psiClass);
    // A synthetic no-argument constructor is shown for classes that declare none, except
    // interfaces and Kotlin top-level declaration holders; it joins the sorted method set.
    if (ArrayUtils.isEmpty(psiClass.getConstructors())
        && !psiClass.isInterface()
        && !UmlKotlinUtils.TopLevel.isImplicitClassForTopLevelDeclarations(psiClass)) {
      methods.add(new JavaDefaultParameterlessConstructor(psiClass));
    }
    ContainerUtil.addAll(elements, methods);
    for (PsiMethod method : methods) {
      // Only methods for which JavaProperty.create returns a property contribute one.
      JavaProperty property = JavaProperty.create(method);
      if (property != null) {
        properties.add(property);
      }
    }

    // Kotlin fields become properties except INSTANCE, Companion and non-physical fields of
    // delegated properties; only properties with no getter or setter are kept, since
    // accessor-backed ones were already added from methods.
    if (UmlKotlinUtils.isFromKotlin(psiClass)) {
      Arrays.stream(psiClass.getFields())
            .filter(it -> !"INSTANCE".equals(it.getName())
                          && !"Companion".equals(it.getName())
                          && !UmlKotlinUtils.Properties.isNonPhysicalFieldForDelegatedProperty(it)
            )
            .map(it -> JavaProperty.create(it, false))
            .filter(it -> it.getGetterElseSetter() == null)
            .forEach(properties::add);
    }
    // Result order is fields, then methods by signature, then properties by name.
    elements.addAll(properties);


    // An empty result is the shared empty array instead of a new one.
    Object[] os = elements.isEmpty() ? PsiElement.EMPTY_ARRAY : elements.toArray();
    return os;
  }

  private static @NotNull Collection<PsiMethod> getClassMethods(@NotNull PsiClass psiClass) {
    // Sorted and de-duplicated by getMethodSignature, so two methods with the same rendered
    // signature keep only the first.
    TreeSet<PsiMethod> result = new TreeSet<>(Comparator.comparing(JavaUmlElementManager::getMethodSignature));
    // Optional.of just chains the two filters; get() cannot fail because the stream is never null.
    // Data-class generated methods are removed, and objects and companion objects lose their
    // constructors.
    Optional.of(Arrays.stream(psiClass.getMethods()))
            .map(methods -> UmlKotlinUtils.DataClasses.isDataClass(psiClass) ? UmlKotlinUtils.DataClasses.filterOutDataClassGeneratedMethods(methods) : methods)
            .map(methods -> !UmlKotlinUtils.Objects.isObject(psiClass) && !UmlKotlinUtils.Objects.isCompanionObject(psiClass)
              ? methods
              : methods.filter(it -> !it.isConstructor())
            )
            .get()
            .forEach(result::add);

    // Methods of a Kotlin DefaultImpls inner class are added through a
    // HidingParametersDelegatingClass wrapper and sorted with the rest.
    if (UmlKotlinUtils.isFromKotlin(psiClass)) {
      PsiClass defaultImpls = ContainerUtil.find(psiClass.getInnerClasses(), UmlKotlinUtils.DefaultImpls::isDefaultImplsCompanion);
      if (defaultImpls != null) {
        HidingParametersDelegatingClass defaultImplsWrapper = new HidingParametersDelegatingClass(defaultImpls, 0);
        ContainerUtil.addAll(result, defaultImplsWrapper.getMethods());
      }
    }

    return result;
  }

  @Override
  public boolean isContainerFor(PsiElement parent, PsiElement child) {
    // Only packages contain children. The test is a string prefix on the child's qualified name,
    // so package a.b also contains classes of subpackages such as a.b.c.D.
    if (!(parent instanceof PsiPackage)) return false;
    if (child instanceof PsiQualifiedNamedElement) {
      PsiQualifiedNamedElement psiQualifiedNamedElement = (PsiQualifiedNamedElement) child;
      PsiPackage psiPackage = (PsiPackage) parent;
      String fqn = psiQualifiedNamedElement.getQualifiedName();
      return fqn != null && fqn.startsWith(psiPackage.getQualifiedName());
    }
    return false;
  }

  @Override
  public @Nullable SimpleColoredText getPresentableElementTitle(PsiElement element) {
    // Non-anonymous classes get the styled name with type parameters; everything else uses the
    // inherited title.
    if (element instanceof PsiClass && !(element instanceof PsiAnonymousClass)) {
      return getClassPresentableName((PsiClass)element);
    }
    return super.getPresentableElementTitle(element);
  }


  @Override
  public String getElementTitle(PsiElement element) {
    if (element instanceof PsiClass && !(element instanceof PsiAnonymousClass)) {
      return ((PsiClass)element).getName();
    }
    else if (element instanceof PsiPackage) {
      // A package with no name gets the default-package title message.
      String name = ((PsiPackage)element).getName();
      return name == null ? DiagramBundle.message("uml.java.default.package.title") : DiagramBundle.message("uml.java.package.title", name);
    }
    return ElementPresentation.forElement(element).getName();
  }

  @Override
  public int getTitleAttributes(PsiElement element) {
    // Deprecated doc-comment owners are struck through; others use the inherited attributes.
    if (element instanceof PsiDocCommentOwner && ((PsiDocCommentOwner)element).isDeprecated()) {
      return SimpleTextAttributes.STYLE_STRIKEOUT;
    }
    return super.getTitleAttributes(element);
  }

  @Override
  public @Nullable Icon getItemIcon(@Nullable Object element, @NotNull DiagramState presentation) {
    // Methods and fields get layered icons with a visibility marker; other Iconable items supply
    // their own.
    if (element instanceof PsiMethod) {
      return IconManager.getIconForPsiMethod((PsiMethod) element, Iconable.ICON_FLAG_VISIBILITY);
    } else if (element instanceof PsiField) {
      return IconManager.getIconForPsiField((PsiField) element, Iconable.ICON_FLAG_VISIBILITY);
    } else if (element instanceof Iconable) {
      return ((Iconable)element).getIcon(Iconable.ICON_FLAG_VISIBILITY);
    }
    return super.getItemIcon(element, presentation);
  }

  @Nullable
  public SimpleColoredText getItemName(@Nullable Object element,
                                       @NotNull DiagramState presentation) {
    // Invalid PSI is rejected before any accessor is touched.
    if ( element instanceof PsiElement && !((PsiElement) element).isValid() ) return null;
    if (element instanceof PsiMethod) {
      return getMethodPresentableName(((PsiMethod)element));
    } else if (element instanceof PsiField) {
      return getPresentableNameInCommonStyleFor((PsiField)element, ((PsiField)element).getName());
    } else if (element instanceof PsiClass) {
      return getClassPresentableName((PsiClass) element);
    } else if (element instanceof PsiPackage) {
      return getPackagePresentableName((PsiPackage) element);
    } else if (element instanceof JavaProperty) {
      JavaProperty property = (JavaProperty) element;
      // A property is styled from its getter, else its setter, else its field; requireNonNull
      // throws if none of them exists.
      PsiMethod accessor = property.getGetterElseSetter();
      String name = property.getName();
      return getPresentableNameInCommonStyleFor((PsiDocCommentOwner)Objects.requireNonNull(accessor != null ? accessor : property.getField()), name);
    }
    return null;
  }

  @NotNull
  private static SimpleColoredText getPackagePresentableName(PsiPackage psiPackage) {
    return new SimpleColoredText(psiPackage.getQualifiedName(), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
  }

  private static @NotNull SimpleColoredText getClassPresentableName(@NotNull PsiClass psiClass) {
    // Builds e.g. Map<K, V>; a null class name becomes an empty string.
    StringBuilder nameBuilder = new StringBuilder(StringUtil.notNullize(psiClass.getName()));
    PsiTypeParameterList paramList = psiClass.getTypeParameterList();
    PsiTypeParameter[] typeParams = paramList != null ? paramList.getTypeParameters() : PsiTypeParameter.EMPTY_ARRAY;
    appendTypeParameters(nameBuilder, typeParams);

    @NlsSafe String className = nameBuilder.toString();
    SimpleColoredText result = new SimpleColoredText();
    // Kotlin data classes get a keyword-colored "data" prefix followed by two spaces.
    if (UmlKotlinUtils.DataClasses.isDataClass(psiClass)) {
      result.append("data", getKeywordAttributes());
      result.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    result.append(className, getCommonStyleAttributes(psiClass));
    return result;
  }

  /**
   * [K, V] gives "<K, V>"; an empty array appends nothing.
   */
  private static void appendTypeParameters(@NotNull StringBuilder sb, final PsiTypeParameter @NotNull [] typeParams) {
    if (typeParams.length > 0) sb.append('<');
    for (int i = 0; i < typeParams.length; i++) {
      sb.append(typeParams[i].getName());
      if (i != typeParams.length - 1) sb.append(", ");
    }
    if (typeParams.length > 0) sb.append('>');
  }

  private static @NotNull SimpleColoredText getMethodPresentableName(@NotNull PsiMethod psiMethod) {
    // Suspend functions show a keyword-colored "suspend" prefix and a signature built from a
    // HidingParametersDelegatingMethod given one less than the parameter count. requireNonNull
    // throws if the method has no containing class.
    if (UmlKotlinUtils.Coroutines.isSuspendFun(psiMethod)) {
      HidingParametersDelegatingMethod hidingContinuationParameterWrapper = new HidingParametersDelegatingMethod(
        psiMethod, Objects.requireNonNull(psiMethod.getContainingClass()), psiMethod.getParameterList().getParametersCount() - 1);
      SimpleColoredText result = new SimpleColoredText();
      result.append("suspend", getKeywordAttributes());
      result.append("  ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
      result.append(getMethodSignature(hidingContinuationParameterWrapper), getCommonStyleAttributes(psiMethod));
      return result;
    }

    return getPresentableNameInCommonStyleFor(psiMethod, getMethodSignature(psiMethod));
  }

  private static @NotNull SimpleTextAttributes getKeywordAttributes() {
    // Uses the keyword color of the global or default editor scheme, so it follows the current
    // color scheme.
    SimpleTextAttributes attributes = SimpleTextAttributes
      .fromTextAttributes(EditorColorsUtil.getGlobalOrDefaultColorScheme().getAttributes(DefaultLanguageHighlighterColors.KEYWORD));
    return attributes;
  }

  private static @NotNull SimpleColoredText getPresentableNameInCommonStyleFor(@NotNull PsiDocCommentOwner psiElement,
                                                                               @NotNull @NlsSafe String name) {
    return new SimpleColoredText(name, getCommonStyleAttributes(psiElement));
  }

  @SuppressWarnings("MagicConstant")
  private static @NotNull SimpleTextAttributes getCommonStyleAttributes(@NotNull PsiDocCommentOwner psiElement) {
    return new SimpleTextAttributes(getCommonStyleFor(psiElement), DEFAULT_TEXT_ATTR.getFgColor());
  }

  /**
   * Flags are OR-ed: a deprecated, non-physical Java method is STRIKEOUT plus ITALIC.
   */
  private static @SimpleTextAttributes.StyleAttributeConstant int getCommonStyleFor(@NotNull PsiDocCommentOwner psiElement) {
    int style = SimpleTextAttributes.STYLE_PLAIN;
    if (psiElement.isDeprecated()) {
      style |= SimpleTextAttributes.STYLE_STRIKEOUT;
    }
    // Non-physical Java elements are italic, except the synthetic default constructor, which stays
    // upright.
    if (psiElement.getLanguage().is(JavaLanguage.INSTANCE) && !psiElement.isPhysical()
        && !(psiElement instanceof JavaDefaultParameterlessConstructor)) {
      style |= SimpleTextAttributes.STYLE_ITALIC;
    }
    return style;
  }

  @Nullable
  public SimpleColoredText getItemType(@Nullable Object element) {
    // Invalid PSI yields no type.
    if ( element instanceof PsiElement && !((PsiElement) element).isValid() ) return null;

    Project project = element instanceof PsiElement ? ((PsiElement) element).getProject() : null;
    PsiType type = null;
    boolean isNullable = false;
    if (element instanceof PsiField) {
      PsiField field = (PsiField) element;
      // Enum constants show no type, so they end up returning null below.
      type = field instanceof PsiEnumConstant ? null : field.getType();
      isNullable = NullabilityUtils.isNullable(field);
    }
    else if (element instanceof PsiMethod) {
      PsiMethod method = (PsiMethod) element;
      boolean isSuspendFun = UmlKotlinUtils.Coroutines.isSuspendFun(method);
      // Suspend functions show a presentable return type from UmlKotlinUtils and skip the method's
      // own nullability.
      type = isSuspendFun ? UmlKotlinUtils.Coroutines.getSuspendFunPresentableReturnType(method) : method.getReturnType();
      isNullable = !isSuspendFun && NullabilityUtils.isNullable(method);
    }
    else if (element instanceof JavaProperty) {
      JavaProperty javaProperty = (JavaProperty) element;
      type = javaProperty.getType();
      // A property is nullable if its not-null component is nullable or its type is.
      isNullable = NullabilityUtils.isNullable(javaProperty.getNotNullComponent()) || NullabilityUtils.isNullable(type, project);
    }
    // Elements with no type, such as constructors or unsupported objects, show no type text.
    if (type == null) return null;
    PsiClass psiClass = PsiUtil.resolveClassInType(type);
    int style = SimpleTextAttributes.STYLE_PLAIN;
    // Struck through when the type resolves to a deprecated class.
    if (psiClass != null && psiClass.isDeprecated()) style |= SimpleTextAttributes.STYLE_STRIKEOUT;

    StringBuilder typePresentableTextBuilder = new StringBuilder();
    if (UmlKotlinUtils.isFromKotlin((PsiElement)element)) {
      UmlKotlinUtils.appendPresentableNameForKotlinType(typePresentableTextBuilder, type, project, isNullable || NullabilityUtils.isNullable(type, project));
    } else {
      // Java types show presentable text plus '?' when nullable, e.g. a @Nullable String field
      // shows "String?".
      typePresentableTextBuilder.append(type.getPresentableText());
      if (isNullable || NullabilityUtils.isNullable(type, project)) {
        typePresentableTextBuilder.append('?');
      }
    }
    @NlsSafe String typePresentableText = typePresentableTextBuilder.toString();
    return new SimpleColoredText(typePresentableText, new SimpleTextAttributes(style, DEFAULT_TEXT_ATTR.getFgColor()));
  }

  @Override
  public @NotNull @Nls String getNodeTooltip(PsiElement element) {
    if (element instanceof PsiClass) {
      String name = ((PsiClass)element).getQualifiedName();
      // Classes without a qualified name, such as local ones, give an empty HTML-wrapped tooltip.
      String s = XmlStringUtil.wrapInHtml(StringUtil.notNullize(name));
      return s;
    }
    else if (element instanceof PsiPackage) {
      String s = UmlJavaUtils.getInfo((PsiPackage)element).toString();
      return s;
    }
    String s = DiagramJavaBundle.message("unknown.node.tooltip");
    return s;
  }


  public static @NotNull @NlsSafe String getMethodSignature(@NotNull PsiMethod method) {
    Project project = method.getProject();
    boolean isFromKotlin = UmlKotlinUtils.isFromKotlin(method);
    String methodName = method.getName();
    // Kotlin internal names are cut at the first '$', so run$core becomes run.
    methodName = UmlKotlinUtils.isInternal(method) ? StringUtil.substringBefore(methodName, "$") : methodName;
    boolean isBacktickedNamedMethod = UmlKotlinUtils.isBacktickNamedMethod(method);
    assert methodName != null;

    StringBuilder signature = new StringBuilder();
    // Backtick-named Kotlin methods keep their backticks around the name.
    if (isBacktickedNamedMethod) signature.append('`');
    signature.append(methodName);
    if (isBacktickedNamedMethod) signature.append('`');
    signature.append("(");
    for (PsiParameter param : method.getParameterList().getParameters()) {
      PsiType paramType = param.getType();
      if (isFromKotlin) {
        UmlKotlinUtils.appendPresentableNameForKotlinType(
          signature, paramType, project, NullabilityUtils.isNullable(param) || NullabilityUtils.isNullable(paramType, project)
        );
      }
      else {
        signature.append(paramType.getPresentableText());
        if (NullabilityUtils.isNullable(param) || NullabilityUtils.isNullable(paramType, project)) {
          signature.append('?');
        }
      }
      signature.append(", ");
    }
    // Drops the trailing ", " left after the last parameter; a method with no parameters renders
    // as name().
    if (method.getParameterList().getParameters().length != 0) {
      signature.delete(signature.length() - 2, signature.length());
    }
    signature.append(")");

    String s = signature.toString();
    return s;
  }


  /**
   * Builds row icons from a base icon, optional modifier overlays and a visibility marker.
   */
  public final static class IconManager {
    public static @NotNull Icon getIconForPsiClass(@NotNull PsiClass psiClass, @Iconable.IconFlags int flags) {
        // Uses the class's own icon with no flags, falling back to the generic class icon; classes
        // get no modifier overlays.
        Icon classIcon = psiClass.getIcon(0);
        return getIconForPsiModifierListOwner(psiClass, classIcon != null ? classIcon : PlatformIcons.CLASS_ICON, flags, false);
    }

    public static @NotNull Icon getIconForPsiMethod(@NotNull PsiMethod method, @Iconable.IconFlags int flags) {
        // Abstract methods get the abstract-method base icon.
        Icon baseIcon = method.hasModifierProperty(PsiModifier.ABSTRACT) ? PlatformIcons.ABSTRACT_METHOD_ICON : PlatformIcons.METHOD_ICON;
        return getIconForPsiModifierListOwner(method, baseIcon, flags, true);
    }

    public static @NotNull Icon getIconForPsiField(@NotNull PsiField field, @Iconable.IconFlags int flags) {
      return getIconForPsiModifierListOwner(field, PlatformIcons.FIELD_ICON, flags, true);
    }

    private static @NotNull Icon getIconForPsiModifierListOwner(@NotNull PsiModifierListOwner modifierListOwner,
                                                                 @NotNull Icon baseIcon,
                                                                 @Iconable.IconFlags int flags,
                                                                 boolean addModifiersEarrings) {

      // Modifier overlay flags are computed only when requested; otherwise 0 leaves just the base
      // icon.
      int elementFlags = addModifiersEarrings ? ElementPresentationUtil.getFlags(modifierListOwner, false) : 0;
      RowIcon layeredIcon = com.intellij.ui.IconManager
        .getInstance()
        .createLayeredIcon(modifierListOwner, baseIcon, elementFlags);
      // Visibility is set after layering so it fills the row icon's visibility slot.
      setVisibilityIcon(modifierListOwner, layeredIcon, flags);
      return layeredIcon;
    }

    public static void setVisibilityIcon(@NotNull PsiModifierListOwner modifierListOwner,
                                         @NotNull RowIcon icon,
                                         @Iconable.IconFlags int flags) {
      // Nothing is set unless ICON_FLAG_VISIBILITY is in flags. Kotlin internal methods are shown
      // with the package-local marker; everything else uses its modifier list.
      if (BitUtil.isSet(flags, Iconable.ICON_FLAG_VISIBILITY)) {
        if (modifierListOwner instanceof PsiMethod && UmlKotlinUtils.isInternal((PsiMethod) modifierListOwner)) {
          VisibilityIcons.setVisibilityIcon(PsiUtil.ACCESS_LEVEL_PACKAGE_LOCAL, icon);
        } else {
          VisibilityIcons.setVisibilityIcon(modifierListOwner.getModifierList(), icon);
        }
      }
    }
  }

}
