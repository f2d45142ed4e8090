/*
 * Tests Tailwind class completion in HTML class attributes on hand-built PSI: a mock file whose
 * single attribute has the value "p-4 bg-", backed by a real file on disk. One test writes a
 * tailwind.config.js beside that file and reads the items completion offers, and another hands
 * class infos straight to the item builder. A third checks that an edited but unsaved config is
 * written to disk before completion in a class attribute, and only there. All tests share one
 * contributor, found once among the loaded plugins.
 */
package com.intellij.tailwind.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.mock.MockPsiFile;
import com.intellij.mock.MockProject;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.tailwind.service.TailwindService.CssClassInfo;
import com.intellij.util.ui.ColorIcon;
import icons.TailwindcssIcons;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class TailwindClassInHtmlCompletionContributorTest {
  private static TailwindClassInHtmlCompletionContributor contributor;

  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    // Fails early if the Tailwind plugin loaded with errors, before the contributor lookup below
    // can fail for a less clear reason.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.intellij.tailwindcss").getFailures());
    contributor = new LanguageExtension<CompletionContributor>("com.intellij.completion.contributor").allForLanguage(Language.ANY).stream()
      .filter(TailwindClassInHtmlCompletionContributor.class::isInstance).map(TailwindClassInHtmlCompletionContributor.class::cast)
      .findFirst().orElseThrow();
  }

  @Test
  void classAttributeCompletionOffersTheClassesOfTheFilesConfig(@TempDir Path dir, @TempDir Path noConfig) throws Exception {
    Path config = dir.resolve("tailwind.config.js");
    // The config limits core plugins to background color, background opacity and padding, and adds
    // brand as #123456. That is why bg-brand shows rgba(18, 52, 86, ...) with the opacity
    // variable. It is also why text-white, whose plugin is not listed, is absent.
    Files.writeString(config, "module.exports = {corePlugins: ['backgroundColor', 'backgroundOpacity', 'padding'], theme: {extend: {colors: {brand: '#123456'}}}}");
    VirtualFile html = file(dir.resolve("src/index.html"));
    Map<String, LookupElement> items = complete(html);
    assertItem(items.get("bg-brand"), "background-color: rgba(18, 52, 86, var(--tw-bg-opacity));…", new Color(0x12, 0x34, 0x56));
    // sm:p-4 shows that responsive variants of the padding classes are offered as well.
    assertItem(items.get("sm:p-4"), "padding: 1rem", null);
    assertFalse(items.containsKey("text-white"));

    // a changed config is run again; a file with no config in its folders gets no classes
    Files.writeString(config, "module.exports = {corePlugins: ['backgroundColor'], theme: {extend: {colors: {brand: '#f00'}}}}");
    items = complete(html);
    // With backgroundOpacity gone from the config, the class is a plain background-color: #f00,
    // and its swatch is pure red.
    assertItem(items.get("bg-brand"), "background-color: #f00", Color.RED);
    assertFalse(items.containsKey("p-4"));
    assertEquals(Map.of(), complete(file(noConfig.resolve("index.html"))));
  }

  @Test
  void itemsShowTheFirstDeclarationOrTheRuleCountAndASwatch() {
    Map<String, List<CssClassInfo>> infos = new LinkedHashMap<>();
    // The expected text for bg-red-500 starts at background-color, not at the --tw-bg-opacity
    // custom property listed before it. It ends in ;… because the class has a second declaration.
    infos.put("bg-red-500", List.of(info("--tw-bg-opacity", "1", "background-color", "rgba(239, 68, 68, var(--tw-bg-opacity))")));
    infos.put("text-white", List.of(info("color", "#fff")));
    infos.put("border-x", List.of(info("border-color", "rgb(0, 0, 255)")));
    infos.put("p-4", List.of(info("padding", "1rem")));
    // btn has two rule infos, so its item shows the count 2 rules instead of a declaration, and it
    // gets the Tailwind icon.
    infos.put("btn", List.of(info("padding", "1rem"), info("color", "#000")));
    CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(""));
    TailwindClassInHtmlCompletionContributor.addTailwindCssClassLookupItems(result, infos);

    List<LookupElement> items = result.getElements();
    // Items keep the LinkedHashMap insertion order, which is what lets the assertions below
    // address them by index.
    assertEquals(List.of("bg-red-500", "text-white", "border-x", "p-4", "btn"), items.stream().map(LookupElement::getLookupString).toList());
    assertItem(items.get(0), "background-color: rgba(239, 68, 68, var(--tw-bg-opacity));…", new Color(239, 68, 68));
    assertItem(items.get(1), "color: #fff", Color.WHITE);
    // Hex, rgb() and the rgba() of the first item all give color swatches; padding has no color
    // and falls back to the Tailwind icon.
    assertItem(items.get(2), "border-color: rgb(0, 0, 255)", Color.BLUE);
    assertItem(items.get(3), "padding: 1rem", null);
    assertItem(items.get(4), "2 rules", null);
  }

  @Test
  void unsavedConfigIsSavedBeforeCompletionInAClassAttribute(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve("tailwind.config.js"), "module.exports = {}");
    Files.createDirectories(dir.resolve("src"));
    Files.writeString(dir.resolve("src/index.html"), "");
    LocalFileSystem fs = LocalFileSystem.getInstance();
    VirtualFile config = fs.findFileByNioFile(dir.resolve("tailwind.config.js"));
    // Edits only the in-memory document, so the disk keeps the original text until something saves
    // it.
    FileDocumentManager.getInstance().getDocument(config).insertString(0, "/* edited */ ");

    // With an href attribute the contributor leaves the unsaved config alone, as the unchanged
    // disk content shows.
    contributor.beforeCompletion(context(fs.findFileByNioFile(dir.resolve("src/index.html")), "href"));
    assertEquals("module.exports = {}", Files.readString(dir.resolve("tailwind.config.js")));
    contributor.beforeCompletion(context(fs.findFileByNioFile(dir.resolve("src/index.html")), "class"));
    assertEquals("/* edited */ module.exports = {}", Files.readString(dir.resolve("tailwind.config.js")));
    // No document is left unsaved, so the config's document is marked saved, not just copied to
    // disk.
    assertEquals(0, FileDocumentManager.getInstance().getUnsavedDocuments().length);
  }

  private static VirtualFile file(Path path) throws Exception {
    Files.createDirectories(path.getParent());
    // The file is empty on disk; the attribute text that completion sees comes from the mock PSI
    // built in context.
    return LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(path, ""));
  }

  /** Completes in the value of a class attribute of the file, the items by their text. */
  private static Map<String, LookupElement> complete(VirtualFile file) {
    // Offset 9 lands in the value token: class= takes 0 to 5, the opening quote is 6, and 9 is the
    // 4 of p-4.
    PsiElement position = context(file, "class").getFile().findElementAt(9);
    CompletionResultSet result = new CompletionResultSet(new PlainPrefixMatcher(""));
    // A basic completion at offset 9 with invocation count 1; the empty prefix matcher lets every
    // item through, so the map holds all offered classes.
    contributor.fillCompletionVariants(new CompletionParameters(position, position.getContainingFile(), CompletionType.BASIC, 9, 1), result);
    Map<String, LookupElement> items = new LinkedHashMap<>();
    for (LookupElement item : result.getElements()) items.put(item.getLookupString(), item);
    return items;
  }

  private static CompletionInitializationContext context(VirtualFile file, String attributeName) {
    MockPsiFile psiFile = new MockPsiFile("index.html", null, new MockProject()) {
      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }
    };
    // Builds file, then attribute, then a name leaf and a value holding one value token, so the
    // file text reads name="p-4 bg-".
    psiFile.addChildren(new Attribute(attributeName).addChildren(
      new LeafPsiElement(new IElementType("XML_NAME", null), attributeName + "="),
      new Value().addChildren(new LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, "\"p-4 bg-\""))));
    // For class this is 5 + 8 = 13, the last character of bg-: the opening quote sits at 6 and p-4
    // bg- spans 7 to 13.
    return new CompletionInitializationContext(psiFile, CompletionType.BASIC, attributeName.length() + 8);
  }

  private static void assertItem(LookupElement item, String typeText, Color swatch) {
    LookupElementPresentation presentation = LookupElementPresentation.renderElement(item);
    assertEquals(typeText, presentation.getTypeText());
    // A null swatch means the item must carry the Tailwind icon itself. Otherwise the icon must be
    // a ColorIcon of that color, and the cast fails the test if it is not.
    if (swatch == null) assertSame(TailwindcssIcons.Tailwind_16, presentation.getIcon());
    else assertEquals(swatch, ((ColorIcon)presentation.getIcon()).getIconColor());
  }

  /**
   * Arguments must come in property, value pairs; an odd count runs past the end of the array.
   */
  private static CssClassInfo info(String... propertiesAndValues) {
    List<Couple<String>> properties = new java.util.ArrayList<>();
    for (int i = 0; i < propertiesAndValues.length; i += 2) properties.add(Couple.of(propertiesAndValues[i], propertiesAndValues[i + 1]));
    return new CssClassInfo(properties);
  }

  /**
   * Minimal XML attribute PSI that reports the given name; its children and text come from
   * CompositePsiElement.
   */
  private static class Attribute extends CompositePsiElement implements XmlAttribute {
    private final String myName;

    Attribute(String name) {
      super(new IElementType("XML_ATTRIBUTE", null));
      myName = name;
    }

    @Override
    public String getName() {
      return myName;
    }
  }

  private static class Value extends CompositePsiElement implements XmlAttributeValue {
    Value() {
      super(new IElementType("XML_ATTRIBUTE_VALUE", null));
    }

    @Override
    public String getValue() {
      // Drops the first and last character, the quotes, so the text "p-4 bg-" yields p-4 bg-.
      return getText().substring(1, getText().length() - 1);
    }
  }
}
