/*
 * Offers Tailwind class names as completion items inside class or className attribute values of
 * markup. beforeCompletion runs first: when the caret sits in such an attribute's class reference,
 * it calls TailwindService.ensureTailwindConfigFileSaved. After that, the provider asks
 * TailwindService for all class infos. It turns each class into a lookup item with a colour swatch
 * or the Tailwind icon, and puts a short CSS property preview in the type text.
 */
package com.intellij.tailwind.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.util.CssPsiColorUtil;
import com.intellij.psi.css.impl.util.completion.CssClassOrIdReferenceCompletionContributor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.tailwind.TailwindCssBundle;
import com.intellij.tailwind.service.TailwindService;
import com.intellij.ui.ColorHexUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.ColorIconCache;

import icons.TailwindcssIcons;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TailwindClassInHtmlCompletionContributor extends CompletionContributor implements DumbAware {
  public TailwindClassInHtmlCompletionContributor() {
    // Registers only for basic completion on attribute-value tokens two levels below an attribute
    // named class or className, further filtered by the shared HTML class-or-id reference pattern.
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN).withSuperParent(2, PlatformPatterns.psiElement(XmlAttribute.class).withName(StandardPatterns.string().oneOf("class", "className")))
             .with(CssClassOrIdReferenceCompletionContributor.HTML_CLASS_OR_ID_REFERENCE_PATTERN),
           new TailwindClassesCompletionProvider());
  }

  @Override
  public void beforeCompletion(@NotNull CompletionInitializationContext context) {
    // Null-safe walk up two levels, matching the token, value, attribute shape used in the
    // constructor pattern.
    PsiElement element = context.getFile().findElementAt(context.getStartOffset());
    PsiElement parent = element != null ? element.getParent() : null;
    PsiElement grandParent = parent != null ? parent.getParent() : null;

    if (parent instanceof XmlAttributeValue && grandParent instanceof XmlAttribute &&
        (((XmlAttribute)grandParent).getName().equals("class") ||((XmlAttribute)grandParent).getName().equals("className")) &&
        CssClassOrIdReferenceCompletionContributor.getCssClassOrIdReference(context.getStartOffset(), context.getFile()) != null) {
      // Files with no virtual file skip the save step but still complete.
      VirtualFile file = context.getFile().getVirtualFile();
      if (file != null) {
        TailwindService.ensureTailwindConfigFileSaved(context.getProject(), file);
      }
    }
  }

  @Nullable
  @NlsSafe
  private static String getPropertiesPreviewText(@NotNull List<TailwindService.CssClassInfo> infos) {
    // No rules gives no type text; several rules give the localized 0.rules message with the count
    // instead of any property.
    if (infos.size() == 0) {
      return null;
    }
    if (infos.size() > 1) {
      return TailwindCssBundle.message("0.rules", infos.size());
    }

    TailwindService.CssClassInfo info = infos.get(0);
    if (info.myProperties.size() == 0) {
      return null;
    }
    Couple<String> property;
    // With several properties, the first whose name does not start with '-' is shown, so custom
    // properties are passed over. Example: [(--tw-bg-opacity, 1), (background-color, #fff)] gives
    // "background-color: #fff;…", where the ellipsis marks the omitted rest.
    if (info.myProperties.size() > 1) {
      for (Couple<String> prop : info.myProperties) {
        if (!prop.first.startsWith("-")) {
          return prop.first + ": " + prop.second + ";…";
        }
      }
    }

    // Reached with a single property, or when every property starts with '-', in which case the
    // first one is shown anyway.
    property = info.myProperties.get(0);
    if (info.myProperties.size() > 1) {
      return property.first + ": " + property.second + ";…";
    }
    return property.first + ": " + property.second;
  }

  @SuppressWarnings("UseJBColor")
  @Nullable
  private static Icon getColorIcon(@NotNull List<TailwindService.CssClassInfo> infos) {
    // A swatch is drawn only when exactly one rule defines the class; otherwise the caller falls
    // back to the Tailwind icon.
    if (infos.size() != 1) {
      return null;
    }
    Color color = null;
    TailwindService.CssClassInfo info = infos.get(0);
    // Properties are scanned in order. A hex value that throws while parsing is skipped and the
    // scan goes on, while an rgb() or comma-bearing rgba() value ends the scan whatever its parse
    // result.
    for (Couple<String> prop : info.myProperties) {
      String value = prop.second;
      if (value.startsWith("#")) {
        try {
          color = ColorHexUtil.fromHex(value);
          break;
        }
        catch (IllegalArgumentException ignore) {
        }
      }
      else if (value.startsWith("rgb(") && value.endsWith(")")) {
        // Strips the function wrapper, e.g. "rgb(255, 0, 0)" becomes "255, 0, 0" for the parser.
        value = value.substring("rgb(".length(), value.length() - 1);
        color = CssPsiColorUtil.getColorInRGBsFunctions(value);
        break;
      }
      else if (value.startsWith("rgba(") && value.endsWith(")")) {
        // Example: "rgba(59, 130, 246, var(--tw-bg-opacity))" becomes "59, 130, 246,
        // var(--tw-bg-opacity)". The last comma gives the alpha part ", var(--tw-bg-opacity)", so
        // only "59, 130, 246" is parsed.
        value = value.substring("rgba(".length(), value.length() - 1);
        int alphaIndex = value.lastIndexOf(",");
        // An rgba() with no comma after the opening parenthesis is passed over and the scan
        // continues.
        if (alphaIndex > 0) {
          String alphaPart = value.substring(alphaIndex);
          // an alpha given as a CSS variable can't be evaluated, so only the RGB part is used
          if (alphaPart.contains("var(--")) {
            value = value.substring(0, alphaIndex);
          }
          color = CssPsiColorUtil.getColorInRGBsFunctions(value);
          break;
        }
      }
    }

    if (color != null) {
      // Icons come from the shared colour icon cache at 16 pixels.
      return ColorIconCache.getIconCache().getIcon(color, 16);
    }
    return null;
  }

  /**
   * Each map entry becomes one lookup element wrapping a TailwindLookupObject for the class name,
   * with the colour swatch when one is found and the property preview as type text.
   */
  static void addTailwindCssClassLookupItems(@NotNull CompletionResultSet result, @NotNull Map<String, List<TailwindService.CssClassInfo>> allCssClassInfos) {
    for (Map.Entry<String, List<TailwindService.CssClassInfo>> entry : allCssClassInfos.entrySet()) {
      String className = entry.getKey();
      Icon colorIcon = getColorIcon(entry.getValue());
      Icon icon = colorIcon != null? colorIcon : TailwindcssIcons.Tailwind_16;
      result.addElement(LookupElementBuilder.create(new TailwindLookupObject(className))
                          .withTypeText(getPropertiesPreviewText(entry.getValue())).withIcon(icon));
    }
  }

  private static class TailwindClassesCompletionProvider extends CompletionProvider<CompletionParameters> {
    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters,
                                  @NotNull ProcessingContext context,
                                  @NotNull CompletionResultSet result) {
      // Checks the nearest enclosing attribute rather than a fixed depth, and adds nothing unless
      // it is class or className.
      XmlAttribute attribute = PsiTreeUtil.getParentOfType(parameters.getPosition(), XmlAttribute.class);
      String attributeName = attribute != null ? attribute.getName() : null;
      if (!"class".equals(attributeName) && !"className".equals(attributeName)) {
        return;
      }

      // Class data comes from the TailwindService instance of the caret element's project, keyed
      // by class name with the rules defining each class.
      Map<String, List<TailwindService.CssClassInfo>> allCssClassInfos = TailwindService.getInstance(parameters.getPosition().getProject()).getAllCssClassInfos(parameters.getPosition());
      addTailwindCssClassLookupItems(result, allCssClassInfos);
    }
  }
}
