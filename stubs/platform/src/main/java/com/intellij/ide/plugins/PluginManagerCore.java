// Stand-in of the host's API, written from this project's callers: the plug-in loader of the stand-in host.
package com.intellij.ide.plugins;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.mock.MockComponentManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceDescriptor;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.extensions.impl.ExtensionPointImpl;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.impl.FileTypeBean;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.util.KeyedLazyInstance;
import com.intellij.remoteServer.ServerType;
import com.intellij.remoteServer.impl.configuration.deployment.DeployToServerConfigurationType;
import com.intellij.util.xmlb.annotations.Attribute;
import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the plug-ins on the class path into the stand-in host, once: first the host's own descriptor
 * ({@link #PLATFORM_DESCRIPTOR}: the extension points, services and actions of the platform and of the host plug-ins
 * the parts build on), then every {@code META-INF/plugin.xml}. All extension points are declared first, then the
 * services are registered, then the other extensions, then the actions. What fails is recorded on its plug-in and
 * left out: an extension whose point nobody declares, a class that is missing or does not implement what its point or
 * service asks, an action id used twice, a required {@code <depends>} that is not loaded.
 */
public final class PluginManagerCore {
  public static final String PLATFORM_DESCRIPTOR = "META-INF/PlatformPlugin.xml";
  public static final String PLUGIN_DESCRIPTOR = "META-INF/plugin.xml";

  private static final String APPLICATION_SERVICE = "com.intellij.applicationService";
  private static final String PROJECT_SERVICE = "com.intellij.projectService";
  private static final String FILE_TYPE = "com.intellij.fileType";
  /** Attributes of bean extensions that name a class; each must load. */
  private static final Set<String> CLASS_ATTRIBUTES =
    Set.of("implementationClass", "implementation", "instance", "serviceInterface", "serviceImplementation", "provider", "factoryClass");

  private static volatile List<IdeaPluginDescriptorImpl> ourPlugins;
  private static final Map<String, Class<?>> ourApplicationServices = new ConcurrentHashMap<>();
  private static final Map<String, Class<?>> ourProjectServices = new ConcurrentHashMap<>();
  /** Project-level extension points ({@code area="IDEA_PROJECT"}) and the classes of their extensions. */
  private static final Map<String, List<Class<?>>> ourProjectExtensionClasses = new ConcurrentHashMap<>();
  /** The extensions of project-level points made for each project, by class. */
  private static final Map<com.intellij.openapi.project.Project, Map<Class<?>, Object>> ourProjectExtensions =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

  private PluginManagerCore() {
  }

  /** A descriptor being loaded: its root and those of the optional config files whose dependency is loaded. */
  private record Loading(IdeaPluginDescriptorImpl plugin, List<Element> roots) {
  }

  /** The loaded plug-ins; empty before {@link #loadPlugins()}. */
  public static @NotNull List<IdeaPluginDescriptorImpl> getPlugins() {
    // This returns a list, while the host's getPlugins returns an array of descriptors.
    List<IdeaPluginDescriptorImpl> plugins = ourPlugins;
    return plugins == null ? List.of() : plugins;
  }

  /**
   * This takes the id as a string, while the host's getPlugin takes a PluginId.
   */
  public static IdeaPluginDescriptorImpl getPlugin(@NotNull String id) {
    for (IdeaPluginDescriptorImpl plugin : getPlugins()) if (plugin.getPluginId().equals(id)) return plugin;
    return null;
  }

  /** The class the host creates for a service asked for by {@code serviceClass}; null when no descriptor registers one. */
  public static Class<?> getServiceImplementation(@NotNull Class<?> serviceClass, boolean projectLevel) {
    return (projectLevel ? ourProjectServices : ourApplicationServices).get(serviceClass.getName());
  }

  /**
   * The extensions of a project-level point ({@code area="IDEA_PROJECT"}) for the project, in registration order: each
   * made once per project as the host makes project components (a constructor taking the project, or none); null
   * when the point is not project-level.
   */
  public static <T> List<T> getProjectExtensions(@NotNull String epName, @NotNull com.intellij.openapi.project.Project project) {
    List<Class<?>> classes = ourProjectExtensionClasses.get(epName);
    if (classes == null) return null;
    List<T> result = new ArrayList<>();
    for (Class<?> aClass : classes) {
      @SuppressWarnings("unchecked") T extension = (T)getProjectExtension(aClass, project);
      result.add(extension);
    }
    return result;
  }

  private static Object getProjectExtension(Class<?> aClass, com.intellij.openapi.project.Project project) {
    Map<Class<?>, Object> extensions = ourProjectExtensions.computeIfAbsent(project, p -> new ConcurrentHashMap<>());
    return extensions.computeIfAbsent(aClass, c -> ((MockComponentManager)project).instantiate(c));
  }

  /** Loads every descriptor on the class path, the first time; later calls return the same plug-ins. */
  public static synchronized @NotNull List<IdeaPluginDescriptorImpl> loadPlugins() {
    if (ourPlugins != null) return ourPlugins;
    ClassLoader loader = PluginManagerCore.class.getClassLoader();
    List<Loading> loadings = new ArrayList<>();
    try {
      // Descriptors are found only as class-path resources of this class's loader, while the host
      // also reads plug-ins installed in its plug-in directories.
      for (String resource : List.of(PLATFORM_DESCRIPTOR, PLUGIN_DESCRIPTOR)) {
        for (URL url : Collections.list(loader.getResources(resource))) loadings.add(read(url));
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read the plug-in descriptors", e);
    }
    List<Loading> enabled = resolveDependencies(loadings);
    for (Loading loading : enabled) forEachChild(loading, "extensionPoints", "extensionPoint", e -> declareExtensionPoint(loading.plugin, e));
    for (boolean services : new boolean[]{true, false}) {
      for (Loading loading : enabled) {
        for (Element root : loading.roots) {
          for (Element extensions : children(root, "extensions")) {
            String ns = extensions.hasAttribute("defaultExtensionNs") ? extensions.getAttribute("defaultExtensionNs") : extensions.getAttribute("xmlns");
            for (Element extension : children(extensions, null)) {
              String epName = ns + "." + extension.getTagName();
              if (services == (epName.equals(APPLICATION_SERVICE) || epName.equals(PROJECT_SERVICE))) {
                registerExtension(loading.plugin, epName, extension, loader);
              }
            }
          }
        }
      }
    }
    List<Runnable> addToGroups = new ArrayList<>();
    for (Loading loading : enabled) {
      forEachChild(loading, "actions", null, e -> registerAction(loading.plugin, e, null, addToGroups, loader));
    }
    addToGroups.forEach(Runnable::run);
    List<IdeaPluginDescriptorImpl> plugins = new ArrayList<>();
    for (Loading loading : loadings) plugins.add(loading.plugin);
    ourPlugins = List.copyOf(plugins);
    return ourPlugins;
  }

  /**
   * Makes an extension, service or action of class {@code aClass} as the host does: a Kotlin object is taken as it is;
   * another class is made with a constructor taking the application, or with no argument.
   */
  public static <T> @NotNull T instantiate(@NotNull Class<T> aClass) {
    try {
      if (Arrays.stream(aClass.getAnnotations()).anyMatch(a -> a.annotationType().getName().equals("kotlin.Metadata"))) {
        Field instance = aClass.getDeclaredField("INSTANCE");
        if (instance.getType() == aClass && Modifier.isStatic(instance.getModifiers())) {
          instance.setAccessible(true);
          return aClass.cast(instance.get(null));
        }
      }
    }
    catch (NoSuchFieldException ignored) {
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return aClass.cast(((MockComponentManager)ApplicationManager.getApplication()).instantiate(aClass));
  }

  private static Loading read(URL url) throws IOException {
    Element root;
    try (InputStream stream = url.openStream()) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
    }
    catch (IOException e) {
      throw e;
    }
    catch (Exception e) {
      throw new IOException("Cannot parse " + url + ": " + e, e);
    }
    String id = text(root, "id");
    String name = text(root, "name");
    IdeaPluginDescriptorImpl plugin = new IdeaPluginDescriptorImpl(id != null ? id : name != null ? name : url.toString(), name, url);
    return new Loading(plugin, new ArrayList<>(List.of(root)));
  }

  /** The plug-ins whose id is their own and whose required dependencies load; optional config files join their plug-in. */
  private static List<Loading> resolveDependencies(List<Loading> loadings) {
    Map<String, Loading> byId = new LinkedHashMap<>();
    for (Loading loading : loadings) {
      Loading other = byId.putIfAbsent(loading.plugin.getPluginId(), loading);
      if (other != null) loading.plugin.failed("plug-in", "its id is also the id of " + other.plugin.getUrl());
    }
    Map<String, Loading> available = new HashMap<>(byId);
    for (Loading loading : byId.values()) {
      for (Element module : children(loading.roots.get(0), "module")) available.putIfAbsent(module.getAttribute("value"), loading);
    }
    Set<Loading> disabled = new HashSet<>();
    for (boolean changed = true; changed; ) {
      changed = false;
      for (Loading loading : byId.values()) {
        if (disabled.contains(loading)) continue;
        for (Element depends : children(loading.roots.get(0), "depends")) {
          Loading dependency = available.get(depends.getTextContent().trim());
          if ((dependency == null || disabled.contains(dependency)) && !"true".equals(depends.getAttribute("optional"))) {
            loading.plugin.failed("depends on " + depends.getTextContent().trim(), "no such plug-in is loaded");
            disabled.add(loading);
            changed = true;
            break;
          }
        }
      }
    }
    List<Loading> enabled = new ArrayList<>();
    for (Loading loading : byId.values()) {
      if (disabled.contains(loading)) continue;
      for (Element depends : children(loading.roots.get(0), "depends")) {
        Loading dependency = available.get(depends.getTextContent().trim());
        String configFile = depends.getAttribute("config-file");
        if (dependency == null || disabled.contains(dependency) || configFile.isEmpty()) continue;
        try {
          loading.roots.add(read(new URL(loading.plugin.getUrl(), configFile)).roots.get(0));
        }
        catch (IOException e) {
          loading.plugin.failed("config-file " + configFile, e.toString());
        }
      }
      enabled.add(loading);
    }
    return enabled;
  }

  private static void declareExtensionPoint(IdeaPluginDescriptorImpl plugin, Element element) {
    String qualifiedName = attribute(element, "qualifiedName");
    String name = qualifiedName != null ? qualifiedName : plugin.getPluginId() + "." + attribute(element, "name");
    String what = "extension point " + name;
    String interfaceName = attribute(element, "interface");
    String beanClass = attribute(element, "beanClass");
    if (qualifiedName == null && attribute(element, "name") == null) {
      plugin.failed("extension point", "it has neither name nor qualifiedName");
      return;
    }
    if ((interfaceName == null) == (beanClass == null)) {
      plugin.failed(what, "it needs either interface or beanClass");
      return;
    }
    ExtensionPointImpl<Object> point = Extensions.getRootArea().getExtensionPoint(name);
    if (point.getDeclaration() != null) {
      plugin.failed(what, "plug-in " + point.getDeclaration().pluginId() + " declares it already");
      return;
    }
    try {
      Class.forName(interfaceName != null ? interfaceName : beanClass, false, PluginManagerCore.class.getClassLoader());
    }
    catch (ClassNotFoundException | LinkageError e) {
      plugin.failed(what, "cannot load " + e.getMessage());
      return;
    }
    Map<String, String> withImplements = new HashMap<>();
    for (Element with : children(element, "with")) withImplements.put(with.getAttribute("attribute"), with.getAttribute("implements"));
    point.setDeclaration(new ExtensionPointImpl.Declaration(plugin.getPluginId(), interfaceName, beanClass, Map.copyOf(withImplements)));
    if ("IDEA_PROJECT".equals(attribute(element, "area"))) ourProjectExtensionClasses.put(name, new java.util.concurrent.CopyOnWriteArrayList<>());
    plugin.registered(what, project -> point);
  }

  private static void registerExtension(IdeaPluginDescriptorImpl plugin, String epName, Element element, ClassLoader loader) {
    String what = epName + describe(element);
    ExtensionPointImpl<Object> point = Extensions.getRootArea().getExtensionPoint(epName);
    ExtensionPointImpl.Declaration declaration = point.getDeclaration();
    if (declaration == null) {
      plugin.failed(what, "its extension point is declared by no loaded plug-in");
      return;
    }
    try {
      if (declaration.interfaceName() != null) {
        String implementation = attribute(element, "implementation");
        if (implementation == null) {
          plugin.failed(what, "it names no implementation");
          return;
        }
        Class<?> aClass = Class.forName(implementation, false, loader);
        Class<?> anInterface = Class.forName(declaration.interfaceName(), false, loader);
        if (!anInterface.isAssignableFrom(aClass)) {
          plugin.failed(what, implementation + " does not implement " + declaration.interfaceName());
          return;
        }
        List<Class<?>> projectClasses = ourProjectExtensionClasses.get(epName);
        if (projectClasses != null) {
          projectClasses.add(aClass);
          plugin.registered(what, project -> getProjectExtension(aClass, project));
          return;
        }
        // Extensions keep their registration order here. An order attribute (first, last, or
        // before or after an id) is ignored, though the host uses it to place the extension.
        Callable<Object> instance = point.registerLoaded(() -> instantiate(aClass), plugin);
        plugin.registered(what, project -> instance.call());
        // each server type's deploy run-configuration type is one of the host's configuration types
        if (epName.equals(ServerType.EP_NAME.getName())) {
          Extensions.getRootArea().getExtensionPoint(ConfigurationType.CONFIGURATION_TYPE_EP.getName())
            .registerLoaded(() -> new DeployToServerConfigurationType((ServerType<?>)instance.call()), plugin);
        }
        return;
      }
      NamedNodeMap attributes = element.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++) {
        String attribute = attributes.item(i).getNodeName();
        String required = declaration.withImplements().get(attribute);
        if (!CLASS_ATTRIBUTES.contains(attribute) && required == null) continue;
        Class<?> aClass = Class.forName(attributes.item(i).getNodeValue(), false, loader);
        if (required != null && !Class.forName(required, false, loader).isAssignableFrom(aClass)) {
          plugin.failed(what, aClass.getName() + " does not implement " + required);
          return;
        }
      }
      // The bean is made now, while loading, and every request gets that same object, while the
      // host makes bean extensions on first use.
      Object bean = createBean(Class.forName(declaration.beanClass(), true, loader), element);
      if (bean instanceof ServiceDescriptor service) {
        registerService(plugin, what, service, epName.equals(PROJECT_SERVICE), loader);
        return;
      }
      if (epName.equals(FILE_TYPE) && bean instanceof FileTypeBean fileType) {
        FileType type = registerFileType(plugin, what, fileType, loader);
        if (type == null) return;
        point.registerLoaded(() -> bean, plugin);
        plugin.registered(what, project -> type);
        return;
      }
      point.registerLoaded(() -> bean, plugin);
      plugin.registered(what, project -> bean instanceof KeyedLazyInstance<?> lazy ? lazy.getInstance()
                                         : bean instanceof ConfigurableEP<?> configurable ? configurable.createConfigurable()
                                         : bean);
    }
    catch (ClassNotFoundException e) {
      plugin.failed(what, "cannot load " + e.getMessage());
    }
    catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
      plugin.failed(what, e.toString());
    }
  }

  private static void registerService(IdeaPluginDescriptorImpl plugin, String what, ServiceDescriptor service, boolean projectLevel,
                                      ClassLoader loader) throws ClassNotFoundException {
    // Only the implementation, the interface and overrides of the descriptor are used here, while
    // the host also reads service attributes such as preload, os and headlessImplementation.
    if (service.getImplementation() == null) {
      plugin.failed(what, "it names no serviceImplementation");
      return;
    }
    Class<?> implementation = Class.forName(service.getImplementation(), false, loader);
    Class<?> anInterface = Class.forName(service.getInterface(), false, loader);
    if (!anInterface.isAssignableFrom(implementation)) {
      plugin.failed(what, implementation.getName() + " does not fit " + anInterface.getName());
      return;
    }
    Map<String, Class<?>> services = projectLevel ? ourProjectServices : ourApplicationServices;
    if (services.containsKey(anInterface.getName()) && !service.overrides) {
      plugin.failed(what, "a service for " + anInterface.getName() + " is registered already");
      return;
    }
    services.put(anInterface.getName(), implementation);
    plugin.registered(what, project -> {
      Object instance = (projectLevel ? project : ApplicationManager.getApplication()).getService(anInterface);
      if (instance == null) throw new IllegalStateException("the container gives no " + anInterface.getName());
      return instance;
    });
  }

  private static FileType registerFileType(IdeaPluginDescriptorImpl plugin, String what, FileTypeBean bean, ClassLoader loader)
    throws ReflectiveOperationException {
    Class<?> aClass = Class.forName(bean.implementationClass, true, loader);
    Object type = bean.fieldName != null ? aClass.getField(bean.fieldName).get(null) : instantiate(aClass);
    if (!(type instanceof FileType fileType)) {
      plugin.failed(what, bean.implementationClass + (bean.fieldName != null ? "." + bean.fieldName : "") + " is not a file type");
      return null;
    }
    if (bean.name != null && !bean.name.equals(fileType.getName())) {
      plugin.failed(what, "the type's name is " + fileType.getName() + ", not " + bean.name);
      return null;
    }
    if (bean.language != null && !(type instanceof LanguageFileType languageType && languageType.getLanguage().getID().equals(bean.language))) {
      plugin.failed(what, "the type is not of language " + bean.language);
      return null;
    }
    FileTypeManager.getInstance().registerFileType(fileType, split(bean.extensions), split(bean.fileNames));
    return fileType;
  }

  private static void registerAction(IdeaPluginDescriptorImpl plugin, Element element, DefaultActionGroup parent, List<Runnable> addToGroups,
                                     ClassLoader loader) {
    ActionManager actionManager = ActionManager.getInstance();
    String tag = element.getTagName();
    if (tag.equals("separator")) {
      if (parent != null) parent.addSeparator();
      return;
    }
    String id = attribute(element, "id");
    String what = tag + " " + (id != null ? id : attribute(element, "class"));
    AnAction action;
    if (tag.equals("reference")) {
      String ref = attribute(element, "ref") != null ? attribute(element, "ref") : id;
      addToGroups.add(() -> {
        AnAction referenced = actionManager.getAction(ref);
        if (referenced == null) plugin.failed("reference " + ref, "no action has this id");
        else if (parent != null) parent.add(referenced);
      });
      addToGroups(plugin, element, ref, addToGroups);
      return;
    }
    if (!tag.equals("action") && !tag.equals("group")) return;
    try {
      String className = attribute(element, "class");
      if (className == null && tag.equals("action")) {
        plugin.failed(what, "it names no class");
        return;
      }
      Class<?> aClass = className == null ? DefaultActionGroup.class : Class.forName(className, false, loader);
      Class<?> required = tag.equals("group") ? ActionGroup.class : AnAction.class;
      if (!required.isAssignableFrom(aClass)) {
        plugin.failed(what, aClass.getName() + " is not an " + required.getSimpleName());
        return;
      }
      action = (AnAction)instantiate(aClass);
    }
    catch (ClassNotFoundException e) {
      plugin.failed(what, "cannot load " + e.getMessage());
      return;
    }
    catch (RuntimeException | LinkageError e) {
      plugin.failed(what, e.toString());
      return;
    }
    // Only the text attribute sets text here. The host also reads the description and icon
    // attributes, takes keys such as action.<id>.text from the plug-in's resource bundle, and
    // binds keyboard-shortcut children.
    String text = attribute(element, "text");
    if (text != null && action.getTemplatePresentation().getText() == null) action.getTemplatePresentation().setText(text);
    if (action instanceof ActionGroup group && element.hasAttribute("popup")) group.setPopup(Boolean.parseBoolean(element.getAttribute("popup")));
    if (id != null) {
      if (actionManager.getAction(id) != null) {
        plugin.failed(what, "another action has this id");
        return;
      }
      actionManager.registerAction(id, action);
      plugin.registered(what, project -> actionManager.getAction(id));
    }
    if (parent != null) parent.add(action);
    if (tag.equals("group")) {
      for (Element child : children(element, null)) {
        if (child.getTagName().equals("add-to-group")) continue;
        if (action instanceof DefaultActionGroup group) registerAction(plugin, child, group, addToGroups, loader);
        else plugin.failed(what, "its class takes no children");
      }
    }
    if (id != null) addToGroups(plugin, element, id, addToGroups);
  }

  private static void addToGroups(IdeaPluginDescriptorImpl plugin, Element element, String actionId, List<Runnable> addToGroups) {
    // Each add-to-group appends the action at the group's end. Its anchor and relative-to-action
    // are ignored, though the host uses them to place the action.
    for (Element addToGroup : children(element, "add-to-group")) {
      String groupId = addToGroup.getAttribute("group-id");
      addToGroups.add(() -> {
        AnAction group = ActionManager.getInstance().getAction(groupId);
        AnAction action = ActionManager.getInstance().getAction(actionId);
        if (group instanceof DefaultActionGroup defaultGroup && action != null) defaultGroup.add(action);
        else plugin.failed("add-to-group " + groupId + " of " + actionId, "no action group has this id");
      });
    }
  }

  /** A new bean of the point's bean class, each attribute of the element set into the field of its name. */
  private static Object createBean(Class<?> beanClass, Element element) throws ReflectiveOperationException {
    Object bean = instantiate(beanClass);
    NamedNodeMap attributes = element.getAttributes();
    // Only attributes are bound, and only into String, boolean, int and enum fields; fields of
    // other types keep their defaults. The host's XML binding also fills fields from child tags
    // and converts more types.
    for (int i = 0; i < attributes.getLength(); i++) {
      Field field = findField(beanClass, attributes.item(i).getNodeName());
      if (field == null) continue;
      String value = attributes.item(i).getNodeValue();
      Class<?> type = field.getType();
      field.setAccessible(true);
      if (type == String.class) field.set(bean, value);
      else if (type == boolean.class || type == Boolean.class) field.set(bean, Boolean.parseBoolean(value));
      else if (type == int.class || type == Integer.class) field.set(bean, Integer.parseInt(value.trim()));
      else if (type.isEnum()) field.set(bean, enumValue(type, value));
    }
    return bean;
  }

  private static Field findField(Class<?> beanClass, String attribute) {
    for (Class<?> aClass = beanClass; aClass != null && aClass != Object.class; aClass = aClass.getSuperclass()) {
      for (Field field : aClass.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers())) continue;
        Attribute annotation = field.getAnnotation(Attribute.class);
        String name = annotation != null && !annotation.value().isEmpty() ? annotation.value() : field.getName();
        if (name.equals(attribute)) return field;
      }
    }
    return null;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumValue(Class<?> type, String value) {
    for (Object constant : type.getEnumConstants()) if (((Enum)constant).name().equalsIgnoreCase(value.replace(' ', '_'))) return constant;
    throw new IllegalArgumentException(value + " is no " + type.getSimpleName());
  }

  private static void forEachChild(Loading loading, String parentTag, String childTag, java.util.function.Consumer<Element> action) {
    for (Element root : loading.roots) {
      for (Element parent : children(root, parentTag)) children(parent, childTag).forEach(action);
    }
  }

  /** The child elements of the tag, or all child elements for a null tag. */
  private static List<Element> children(Element element, String tag) {
    List<Element> result = new ArrayList<>();
    NodeList nodes = element.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node instanceof Element child && (tag == null || child.getTagName().equals(tag))) result.add(child);
    }
    return result;
  }

  private static String text(Element root, String tag) {
    List<Element> elements = children(root, tag);
    return elements.isEmpty() ? null : elements.get(0).getTextContent().trim();
  }

  private static String attribute(Element element, String name) {
    return element.hasAttribute(name) ? element.getAttribute(name) : null;
  }

  /** " (first class or id it names)", to tell registrations of one point apart. */
  private static String describe(Element element) {
    for (String name : List.of("implementation", "implementationClass", "serviceInterface", "serviceImplementation", "instance", "id", "name")) {
      if (element.hasAttribute(name)) return " " + element.getAttribute(name);
    }
    return "";
  }

  private static List<String> split(String list) {
    List<String> result = new ArrayList<>();
    if (list != null) for (String item : list.split(";")) if (!item.isBlank()) result.add(item.trim());
    return result;
  }
}
