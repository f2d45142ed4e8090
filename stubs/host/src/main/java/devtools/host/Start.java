// Stand-in of the host IDE: the start. It loads each part's plugin.xml and creates the classes it registers.
package devtools.host;

import com.intellij.mock.MockProject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Start {
  /** Attributes under which plugin.xml names a class that the host creates. */
  private static final Set<String> CLASS_ATTRIBUTES =
    Set.of("implementation", "implementationClass", "serviceImplementation", "class", "instance", "factoryClass");

  public static void main(String[] args) throws Exception {
    MockProject project = new MockProject();
    int failed = 0;
    List<URL> descriptors = Collections.list(Start.class.getClassLoader().getResources("META-INF/plugin.xml"));
    for (URL url : descriptors) {
      Element root;
      try (InputStream stream = url.openStream()) {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
      }
      NodeList ids = root.getElementsByTagName("id");
      String id = ids.getLength() > 0 ? ids.item(0).getTextContent().trim() : url.toString();
      Set<String> classes = new LinkedHashSet<>();
      collect(root, classes);
      List<String> errors = new ArrayList<>();
      for (String name : classes) {
        try {
          create(Class.forName(name), project);
        }
        catch (Throwable e) {
          errors.add("  " + name + ": " + e);
        }
      }
      System.out.println(id + ": " + (classes.size() - errors.size()) + " of " + classes.size() + " registered classes loaded");
      errors.forEach(System.out::println);
      failed += errors.size();
    }
    System.out.println(descriptors.size() + " plug-ins, " + failed + " classes failed");
    System.exit(failed == 0 ? 0 : 1);
  }

  private static void collect(Element element, Set<String> classes) {
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      if (CLASS_ATTRIBUTES.contains(attributes.item(i).getNodeName())) classes.add(attributes.item(i).getNodeValue());
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i) instanceof Element) collect((Element)children.item(i), classes);
    }
  }

  /** A Kotlin object is taken as it is; other classes are made with a project or with no argument. */
  private static Object create(Class<?> aClass, MockProject project) throws Exception {
    try {
      Field instance = aClass.getField("INSTANCE");
      instance.setAccessible(true); // the field of a class that is not public
      if (instance.getType() == aClass) return instance.get(null);
    }
    catch (NoSuchFieldException ignored) {
    }
    return project.instantiate(aClass);
  }
}
