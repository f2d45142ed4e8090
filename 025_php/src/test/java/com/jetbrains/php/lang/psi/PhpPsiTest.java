/*
 * Builds PHP PSI trees by hand with the static tree helpers, puts them in files of a MockProject,
 * and checks what the PHP plugin derives from them. The checks cover inferred types of methods,
 * foreach values and fields, a field set in a constructor, class references resolved through
 * PhpIndex, a method stub serialized and read back, the unused-parameter index, overriding-method
 * text and a few text utilities. loadPlugins runs once before all tests and fills the extension
 * points that the stub and index tests look up. Each test makes its own MockProject, so index
 * contents and code style settings do not carry between tests, and it places its trees in a file
 * before querying them.
 */
package com.jetbrains.php.lang.psi;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.mock.MockProject;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.stubs.StubElementTypeHolderEP;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.jetbrains.php.PhpFlowTrees;
import com.jetbrains.php.PhpIndex;
import com.jetbrains.php.lang.PhpCodeUtil;
import com.jetbrains.php.lang.actions.generation.PhpDocCreationOption;
import com.jetbrains.php.lang.documentation.phpdoc.PhpDocUtil;
import com.jetbrains.php.lang.formatter.PhpCodeStyleSettings;
import com.jetbrains.php.lang.lexer.PhpTokenTypes;
import com.jetbrains.php.lang.parser.PhpStubElementTypes;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.impl.ClassReferenceImpl;
import com.jetbrains.php.lang.psi.elements.impl.MethodImpl;
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl;
import com.jetbrains.php.lang.psi.elements.impl.VariableImpl;
import com.jetbrains.php.lang.psi.stubs.PhpMethodStub;
import com.jetbrains.php.lang.psi.stubs.indexes.PhpUnusedMethodParametersIndex;
import gnu.trove.TIntHashSet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.jetbrains.php.PhpTrees.*;
import static org.junit.jupiter.api.Assertions.*;

class PhpPsiTest {
  @BeforeAll
  static void loadPlugins() {
    PluginManagerCore.loadPlugins();
    // An empty failure list is required, so a plugin that failed to load stops the class here, not
    // at some later extension lookup.
    assertEquals(List.of(), PluginManagerCore.getPlugin("com.jetbrains.php").getFailures());
  }

  @Test
  void aMethodsTypeIsWhatItsReturnsGive() {
    MockProject project = new MockProject();
    // class Calc { function half($a) { if ($a) { return 1; } return 2.5; } }
    MethodImpl half = method(null, "half", List.of(parameter("a")),
                             group(ifThen(variable("a"), group(ret(number("1")))), ret(number("2.5"))));
    file(project, phpClass("Calc", half));

    // One path returns an int literal and the other a float literal, and the method's type keeps
    // both as a union, {\int, \float}.
    assertEquals(Set.of("\\int", "\\float"), half.getType().getTypes());
    // without a return the method is void
    MethodImpl nothing = method(null, "nothing", List.of(), group(statement(variable("a"))));
    file(project, phpClass("Other", nothing));
    assertEquals(Set.of("\\void"), nothing.getType().getTypes());
  }

  @Test
  void aForeachValueHasTheElementTypeOfTheArray() {
    MockProject project = new MockProject();
    // function first() { foreach ([1, 2] as $item) { return $item; } }
    VariableImpl item = variable("item");
    MethodImpl first = method(null, "first", List.of(), group(foreach(array(number("1"), number("2")), item, group(ret(variable("item"))))));
    file(project, phpClass("Numbers", first));

    // Unlike the other type checks, these types are read after global(project). The array holds
    // int literals, so both $item and the method returning it give \int.
    assertEquals(Set.of("\\int"), item.getType().global(project).getTypes());
    assertEquals(Set.of("\\int"), first.getType().global(project).getTypes());
  }

  @Test
  void aFieldsTypeComesFromItsDefaultValue() {
    MockProject project = new MockProject();
    // class Counter { private $count = 1; }
    PhpClassImpl counter = phpClass("Counter", field(modifiers(PhpTokenTypes.kwPRIVATE, "private"), "count", number("1")));
    file(project, counter);

    Field count = counter.findOwnFieldByName("count", false);
    assertNotNull(count);
    // With no declared type, the default value 1 alone gives the field \int.
    assertEquals(Set.of("\\int"), count.getType().getTypes());
  }

  @Test
  void aFieldSetOnlyInTheConstructorIsFoundBesideAParentWithoutIt() {
    MockProject project = new MockProject();
    // class Base {} class Child extends Base { function __construct() { $this->x = 1; } }
    PhpClassImpl base = phpClass("Base");
    // The second string names the parent class, here Base.
    PhpClassImpl child = phpClass("Child", "Base", method(null, "__construct", List.of(),
                                                          group(statement(PhpFlowTrees.assign(PhpFlowTrees.field(variable("this"), "x"), number("1"))))));
    file(project, base, child);
    // Only Base goes into the index. The lookup below then finds x, which only the constructor's
    // $this->x = 1 sets, while Base declares no x.
    PhpIndex.getInstance(project).addClass(base);

    assertNotNull(child.findFieldByName("x", false));
  }

  @Test
  void aClassReferenceResolvesThroughTheIndex() {
    MockProject project = new MockProject();
    PhpClassImpl user = phpClass("User");
    file(project, user);
    PhpIndex.getInstance(project).addClass(user);
    ClassReferenceImpl reference = classReference("User");
    ClassReferenceImpl unknown = classReference("Nobody");
    // The references sit in a second file of the same project, so resolution has to go through the
    // index, not through the file.
    file(project, statement(reference), statement(unknown));

    // The bare name User comes back fully qualified with a leading backslash.
    assertEquals("\\User", reference.getFQN());
    assertSame(user, reference.resolve());
    // Nobody is never added to the index, so it resolves to null.
    assertNull(unknown.resolve());
  }

  @Test
  void aMethodStubIsWrittenAndReadBack() throws Exception {
    // the stub element types come from the registered holder
    List<StubElementTypeHolderEP> holders =
      new ExtensionPointName<StubElementTypeHolderEP>("com.intellij.stubElementTypeHolder").getExtensionList();
    // Exactly one holder is registered, and initializing it gives PhpStubElementTypes.
    assertEquals(List.of(PhpStubElementTypes.class), holders.stream().map(StubElementTypeHolderEP::initialize).toList());

    MockProject project = new MockProject();
    MethodImpl method = method(modifiers(PhpTokenTypes.kwPROTECTED, "protected", PhpTokenTypes.kwSTATIC, "static"), "create",
                               List.of(parameter("name")), group(ret(number("7"))));
    file(project, phpClass("Factory", method));

    // The stub is built with a null parent, and it is read back below with a null parent as well.
    PhpMethodStub stub = PhpStubElementTypes.CLASS_METHOD.createStub(method, null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PhpStubElementTypes.CLASS_METHOD.serialize(stub, new StubOutputStream(bytes));
    // The stub makes a round trip through a byte array, so every value checked next must survive
    // serialize followed by deserialize.
    PhpMethodStub read = PhpStubElementTypes.CLASS_METHOD.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);

    assertEquals("create", read.getName());
    assertTrue(read.isStatic());
    assertTrue(read.isProtected());
    assertFalse(read.isAbstract());
    // The \int inferred from return 7 is kept in the stub itself.
    assertEquals(Set.of("\\int"), read.getType().getTypes());

    // PSI made from the stub answers from it
    MethodImpl fromStub = (MethodImpl)PhpStubElementTypes.CLASS_METHOD.createPsi(read);
    // This PSI has no tree behind it, so its name and static flag come from the stub read back.
    assertEquals("create", fromStub.getName());
    assertTrue(fromStub.isStatic());
  }

  @Test
  void theUnusedParametersIndexListsTheParametersAMethodNeverReads() {
    // The index is picked by type from all fileBasedIndex extensions, and orElseThrow fails the
    // test if it is not registered.
    PhpUnusedMethodParametersIndex index = new ExtensionPointName<FileBasedIndexExtension<?, ?>>("com.intellij.fileBasedIndex")
      .getExtensionList().stream().filter(PhpUnusedMethodParametersIndex.class::isInstance).map(PhpUnusedMethodParametersIndex.class::cast)
      .findFirst().orElseThrow();
    MockProject project = new MockProject();
    // class Mailer { public function send($to, $subject) { return $to; } }
    PhpFileImpl file = file(project, phpClass("Mailer", method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "send",
                                                                 List.of(parameter("to"), parameter("subject")),
                                                                 group(ret(variable("to"))))));

    // The FileContent gives a null VirtualFile and overrides only these two methods, so this
    // indexer is fed the PSI file alone.
    Map<String, TIntHashSet> value = index.getIndexer().map(new FileContent() {
      @Override
      public VirtualFile getFile() {
        return null;
      }

      @Override
      public PsiFile getPsiFile() {
        return file;
      }
    });
    // The key is the class FQN, a dot, then the method name.
    assertEquals(Set.of("\\Mailer.send"), value.keySet());
    // $to is returned and so is left out. $subject, the second parameter, is never read and is
    // stored as position 1, counted from zero.
    assertArrayEquals(new int[]{1}, value.get("\\Mailer.send").toArray());
  }

  @Test
  void anOverridingMethodsParametersEndWithOneCommaWhenTheCodeStyleSaysSo() {
    MockProject project = new MockProject();
    // The trailing-comma option is set on this project's own code style service before the text is
    // generated.
    project.getService(PhpCodeStyleSettings.class).PARAMETERS_LIST_TRAILING_COMMA = true;
    // class Mailer { public function send($to, $subject) {} }
    MethodImpl send = method(modifiers(PhpTokenTypes.kwPUBLIC, "public"), "send", List.of(parameter("to"), parameter("subject")), group());
    file(project, phpClass("Mailer", send));

    String text = PhpCodeUtil.createOverridingMethodTextWithoutTypeDeclarations(send, "", PhpDocCreationOption.NONE);
    // Only the start of the text is checked, so the body is not compared. The text is also the
    // failure message, and the expected form has no spaces after commas and a comma after the last
    // parameter.
    assertTrue(text.startsWith("public function send($to,$subject,){"), text);
  }

  @Test
  void camelCapsAndDocText() {
    assertEquals("FooBar", PhpCodeUtil.camelCaps("foo_bar"));
    // Leading underscores are dropped: "__x" gives "X", and "foo_bar" gives "FooBar" by
    // capitalizing each part.
    assertEquals("X", PhpCodeUtil.camelCaps("__x"));
    // "<" is escaped, the blank line becomes <br>, and <code> becomes <pre>.
    assertEquals("a &lt; b<br>c <pre>x</pre>", PhpDocUtil.prepareText("a < b\n\nc <code>x</code>"));
    assertTrue(PhpDocUtil.isDocVarType("@var"));
    assertFalse(PhpDocUtil.isDocVarType("@param"));
  }
}
