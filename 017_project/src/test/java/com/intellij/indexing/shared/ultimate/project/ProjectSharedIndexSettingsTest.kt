/*
 * Checks how stored shared-index items become download settings. The item's stored values are
 * normalized, each auth is resolved through the registered extensions, an index id is derived, and
 * the download service rescans when state is reloaded. Items are filled reflectively through their
 * property delegates, as the serializer would fill them. indexId recomputes the expected id as the
 * project's location hash, a dash, and the lower-case hex SHA-256 of the URL.
 */
package com.intellij.indexing.shared.ultimate.project

import com.intellij.indexing.shared.download.IndexDownloadAuthExtension
import com.intellij.indexing.shared.download.SharedIndexDownloadService
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.mock.MockProject
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.security.MessageDigest
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty1

class ProjectSharedIndexSettingsTest {
  companion object {
    @JvmStatic
    @BeforeAll
    fun loadPlugins() {
      PluginManagerCore.loadPlugins()
    }
  }

  /** Fills a stored property the way the host's serializer does, through its delegate. */
  private fun <T> ProjectSharedIndexItem.set(property: KProperty1<ProjectSharedIndexItem, T>, value: T) {
    // Kotlin keeps a delegated property's delegate in a field named after the property plus
    // $delegate; making that field accessible lets the test call setValue on it directly.
    val field = ProjectSharedIndexItem::class.java.getDeclaredField("${property.name}\$delegate").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (field.get(this) as ReadWriteProperty<BaseState, T>).setValue(this, property, value)
  }

  private fun item(url: String?, auth: String? = null, whenNoAuth: String? = null, resolveCommits: Boolean = true) =
    ProjectSharedIndexItem().apply {
      set(ProjectSharedIndexItem::url, url)
      set(ProjectSharedIndexItem::auth, auth)
      set(ProjectSharedIndexItem::whenNoAuth, whenNoAuth)
      set(ProjectSharedIndexItem::resolveCommits, resolveCommits)
    }

  private fun info(vararg items: ProjectSharedIndexItem) = ProjectSharedIndexInfo().apply { project.addAll(items) }

  /**
   * Callers pass the URL in the case that resolution hashes, so a URL ending in Auth is hashed
   * from its lower-cased form.
   */
  private fun indexId(project: MockProject, url: String) =
    project.locationHash + "-" + MessageDigest.getInstance("SHA-256").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }

  @Test
  fun `state rescans on reloads after init, only through an existing download service`() {
    val app = ApplicationManager.getApplication()
    val other = MockProject("other", "/work/other", false)
    other.getService(ProjectSharedIndexState::class.java).loadState(info(item("https://idx.example/o")))
    // The download service must not exist yet, so the load for other cannot have created it.
    assertNull(app.getServiceIfCreated(SharedIndexDownloadService::class.java))

    val service = app.getService(SharedIndexDownloadService::class.java)
    val project = MockProject("p", "/work/p", false)
    // the first load, which the host's settings store makes before it initializes the component, rescans nothing
    ProjectSharedIndexState(project).loadState(info(item("https://idx.example/a")))
    // projectIndexes falls back to an empty list when the service holds no entry for the project.
    assertEquals(emptyList<ProjectSharedIndexSetting>(), service.projectIndexes(project))

    // A reload through the project's registered state service does reach the download service. Its
    // entry then holds item b with no auth and with resolveCommits false.
    project.getService(ProjectSharedIndexState::class.java).loadState(info(item("https://idx.example/b", resolveCommits = false)))
    assertEquals(listOf(ProjectSharedIndexSetting("https://idx.example/b", indexId(project, "https://idx.example/b"), null, false)),
                 service.projectIndexes(project))
  }

  @Test
  fun `items trim the url, drop trailing slashes and nullize blanks, skipping items without a url`() {
    val configs = info(item(" https://idx.example/a// ", auth = "  ", whenNoAuth = " w "), item(" / "), item(null)).projectConfig()
    assertEquals(listOf(ProjectSharedIndexConfig("https://idx.example/a", null, "w", true)), configs)
  }

  @Test
  fun `resolution drops unresolved auth and available fallbacks, hashes the lower-cased url and collapses duplicates`() {
    val disposable = Disposer.newDisposable()
    // The extension is registered with the disposable, so disposing that in finally removes the
    // known id again.
    IndexDownloadAuthExtension.EP_NAME.point.registerExtension(object : IndexDownloadAuthExtension {
      override val id = "known"
    }, disposable)
    try {
      val project = MockProject("p", "/work/p", false)
      project.getService(ProjectSharedIndexState::class.java).loadState(info(
        item("https://idx.example/Auth", auth = "known"),
        item("https://idx.example/missing", auth = "missing"),
        item("https://idx.example/fallback", whenNoAuth = "known"),
        item("https://idx.example/noauth", whenNoAuth = "missing"),
        item("https://idx.example/noauth", whenNoAuth = "missing", resolveCommits = false),
      ))
      // The item with auth known is kept and hashed from its lower-cased URL, and the item with
      // auth missing is dropped. The fallback item is dropped because its fallback auth is
      // available. The noauth item, whose fallback is unavailable, is kept with no auth. Its
      // second copy, which differs only in resolveCommits, collapses into the first, and the first
      // copy's true value is kept.
      assertEquals(listOf(
        ProjectSharedIndexSetting("https://idx.example/Auth", indexId(project, "https://idx.example/auth"), "known", true),
        ProjectSharedIndexSetting("https://idx.example/noauth", indexId(project, "https://idx.example/noauth"), null, true),
      ), resolvedProjectSettings(project))
      // A project with no location and no loaded state resolves to no settings.
      assertEquals(emptyList<ProjectSharedIndexSetting>(), resolvedProjectSettings(MockProject("d", null, true)))
    }
    finally {
      Disposer.dispose(disposable)
    }
  }
}
