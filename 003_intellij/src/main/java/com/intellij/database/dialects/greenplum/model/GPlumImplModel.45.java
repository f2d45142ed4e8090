package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
final class GPlumImplModel extends BaseModel implements GPlumModel {

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
      LightRoot.DATE_STYLE,
      LightRoot.DBMS,
      LightRoot.GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES,
    };

    /**
     * Lines up by position with the root _PROPERTIES: DATE_STYLE null, DBMS GREENPLUM, GRANTS
     * none, OUTDATED false, SERVER_VERSION null, STARTUP_TIME 0, TIME_ZONES empty.
     */
    static final Object[] _DEFAULTS = new Object[] {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap(),
    };

    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      static final Object[] _DEFAULTS = new Object[] {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE,
      };

      @SuppressWarnings("unchecked")
      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[] {
        LightDatabase.TABLESPACE_REF,
      };

      static final class LightForeignDataWrapper extends LightBaseRegularElement implements GPlumForeignDataWrapper {

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        @NotNull
        private List<String> myOptions = GPlumImplModel.immutable(Collections.emptyList());

        static final Object[] _DEFAULTS = new Object[] {
          null,
          false,
          null,
          null,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          Collections.emptyList(),
          false,
          null,
          0L,
          null,
          null,
        };

        @SuppressWarnings("unchecked")
        static final BasicMetaReference<GPlumForeignDataWrapper, ?>[] _REFERENCES = new BasicMetaReference[] {
          LightForeignDataWrapper.HANDLER_REF_REF,
          LightForeignDataWrapper.VALIDATOR_REF_REF,
        };

        static final class LightForeignServer extends LightBaseRegularElement implements GPlumForeignServer {

          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          @NotNull
          private List<String> myOptions = GPlumImplModel.immutable(Collections.emptyList());

          static final class LightUserMapping extends LightBaseRegularElement implements GPlumUserMapping {
            /**
             * Set only from outside through setStoredHashCode. It starts at 0, and nothing in this
             * class computes it.
             */
            private int myHashCode;

            @Override
            @NotNull
            public ObjectKind getKind() {
              return ObjectKind.USER_MAPPING;
            }

            @Override
            @Nullable
            public ForeignServer getParent() {
              return null;
            }

            @Override
            @Nullable
            public ModNamingIdentifyingFamily<GPlumUserMapping> getParentFamily() {
              return null;
            }

            @Override
            public BasicDatabase getDatabase() {
              return null;
            }

            @Override
            public BasicSchema getSchema() {
              return null;
            }

            @Override
            @NotNull
            public List<ObjectKind> getFamilyKinds() {
              return Collections.emptyList();
            }

            @Override
            @NotNull
            public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
              return Collections.emptyList();
            }

            protected void setStoredHashCode(int hashCode) {
              myHashCode = hashCode;
            }

            public int getStoredHashCode() {
              return myHashCode;
            }

            @Nullable
            @Override
            public String getRealName() {
              return GPlumGeneratedModelUtil.getRealName(this);
            }

            @Nullable
            @Override
            public String getNaturalName() {
              return GPlumGeneratedModelUtil.getNaturalName(this);
            }

            @NotNull
            @Override
            public String identity() {
              // The no-argument form includes surrogate names.
              return identity(true);
            }

            @Override
            @NotNull
            public Iterable<? extends BasicElement> getPredecessors() {
              JBIterable res = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
              return res;
            }

            @NotNull
            @Override
            public boolean isElementSurrogate() {
              return GPlumGeneratedModelUtil.isElementSurrogate(this);
            }

            @NotNull
            public String calculateDisplayOrder() {
              return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            }

            @NotNull
            public String identity(boolean includingSurrogate) {
              return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            }

            @NotNull
            public String getDisplayName() {
              return GPlumGeneratedModelUtil.getDisplayName(this);
            }

            @Nullable
            @Override
            public String getComment() {
              return GPlumGeneratedModelUtil.getComment(this);
            }

            @Override
            public void setComment(@Nullable String comment) {
              GPlumGeneratedModelUtil.setComment(this, comment);
            }

            @Override
            public boolean isAutoCreated() {
              return GPlumGeneratedModelUtil.getAutoCreated(this);
            }

            // NameSurrogate, NameScripted, NameQuoted and Outdated packed into one byte
            private byte _compact0 =
                (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) |
                       PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                       PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) |
                       PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

            private long myObjectId = Long.MIN_VALUE;

            @Override
            public long getObjectId() {
              return myObjectId;
            }

            @Override
            public void setObjectId(long objectId) {
              // As in every setter here, checkFrozen runs before the assignment, so a frozen
              // element is rejected before any field changes.
              checkFrozen();
              myObjectId = objectId;
            }

            @NotNull
            private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

            @Override
            @NotNull
            public String getName() {
              return myName;
            }

            @Override
            public void setName(@NotNull String name) {
              checkFrozen();
              // Stored through deduplicate, like the initial NO_NAME. exportProperties compares
              // against NO_NAME with eq, not by reference.
              myName = GPlumImplModel.deduplicate(name);
            }

            @Override
            public boolean isNameSurrogate() {
              // Reads bit 3 of _compact0. The field initializer packs all four flags as false, so
              // a new mapping reports false here.
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
            }

            @Override
            public void setNameSurrogate(boolean nameSurrogate) {
              checkFrozen();
              // Only bit 3 (mask 8) of _compact0 is rewritten, so the other three flags keep their
              // values. Each flag must use the same shift and mask pair in its getter and setter:
              // 3/8, 2/4, 1/2 and 0/1.
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 3, 8);
            }

            @Override
            public boolean isNameScripted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
            }

            @Override
            public void setNameScripted(boolean nameScripted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 2, 4);
            }

            @Override
            public boolean isNameQuoted() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
            }

            @Override
            public void setNameQuoted(boolean nameQuoted) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 1, 2);
            }

            @Override
            public boolean isOutdated() {
              return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
            }

            @Override
            public void setOutdated(boolean outdated) {
              checkFrozen();
              _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 0, 1);
            }

            @Nullable
            private String myUser = null;

            @Override
            @Nullable
            public String getUser() {
              return myUser;
            }

            @Override
            public void setUser(@Nullable String user) {
              checkFrozen();
              myUser = GPlumImplModel.deduplicateNullable(user);
            }

            @NotNull
            private List<String> myOptions = GPlumImplModel.immutable(Collections.emptyList());

            @Override
            @NotNull
            public List<String> getOptions() {
              return myOptions;
            }

            @Override
            public void setOptions(@Nullable List<String> options) {
              checkFrozen();
              // getOptions hands out this stored list directly, so every value passes through
              // immutable before it is kept.
              myOptions = GPlumImplModel.immutable(options);
            }

            @Override
            public void setOptions(String... options) {
              // The varargs form goes through the list overload, so it gets the same frozen check
              // and immutable wrapping.
              setOptions(Arrays.asList(options));
            }

            /**
             * A user mapping has no children: META registers no child meta objects, and
             * getFamilies is empty.
             */
            public boolean hasChildren() {
              return false;
            }

            @Override
            public void exportProperties(@NotNull NameValueConsumer<String> _consumer) {
              final long $objectId = getObjectId();
              // Long.MIN_VALUE marks an object id that was never set. It is also the initial value
              // of myObjectId.
              if ($objectId != Long.MIN_VALUE)
                _consumer.accept("ObjectId", PropertyConverter.export($objectId));
              final String $name = getName();
              if ($name != null && !GPlumImplModel.eq($name, ModelConsts.NO_NAME))
                _consumer.accept("Name", PropertyConverter.export($name));
              final boolean $nameSurrogate = isNameSurrogate();
              if ($nameSurrogate)
                _consumer.accept("NameSurrogate", PropertyConverter.export($nameSurrogate));
              final boolean $nameScripted = isNameScripted();
              if ($nameScripted)
                _consumer.accept("NameScripted", PropertyConverter.export($nameScripted));
              final boolean $nameQuoted = isNameQuoted();
              if ($nameQuoted)
                _consumer.accept("NameQuoted", PropertyConverter.export($nameQuoted));
              final boolean $outdated = isOutdated();
              if ($outdated)
                _consumer.accept("Outdated", PropertyConverter.export($outdated));
              final String $user = getUser();
              if ($user != null)
                _consumer.accept("User", PropertyConverter.export($user));
              final List<String> $options = getOptions();
              // An empty list is the default and is not exported. On import, a missing key becomes
              // an empty list again.
              if (!$options.isEmpty())
                _consumer.accept("Options", PropertyConverter.exportListOfString($options));
            }

            @Override
            public void importProperties(@NotNull Map<String, String> _properties) {
              importProperties(this, _properties);
            }

            /**
             * Any key missing from the map resets its property to the default, so a partial map
             * clears earlier values instead of leaving them in place. This method is static and
             * typed on the interface so that META can use it as the import function for any
             * GPlumUserMapping.
             */
            static void importProperties(@NotNull GPlumUserMapping _obj, @NotNull Map<String, String> _properties) {
              String $objectId = _properties.get("ObjectId");
              String $name = _properties.get("Name");
              String $nameSurrogate = _properties.get("NameSurrogate");
              String $nameScripted = _properties.get("NameScripted");
              String $nameQuoted = _properties.get("NameQuoted");
              String $outdated = _properties.get("Outdated");
              String $user = _properties.get("User");
              String $options = _properties.get("Options");
              // Each fallback here must equal the matching entry in _DEFAULTS and the value that
              // exportProperties skips. Otherwise an export followed by an import would not give
              // back the same object.
              _obj.setObjectId($objectId != null ? PropertyConverter.importLong($objectId) : Long.MIN_VALUE);
              _obj.setName($name != null ? PropertyConverter.importString($name) : ModelConsts.NO_NAME);
              _obj.setNameSurrogate($nameSurrogate != null ? PropertyConverter.importBoolean($nameSurrogate) : false);
              _obj.setNameScripted($nameScripted != null ? PropertyConverter.importBoolean($nameScripted) : false);
              _obj.setNameQuoted($nameQuoted != null ? PropertyConverter.importBoolean($nameQuoted) : false);
              _obj.setOutdated($outdated != null ? PropertyConverter.importBoolean($outdated) : false);
              _obj.setUser($user != null ? PropertyConverter.importString($user) : null);
              _obj.setOptions($options != null ? PropertyConverter.importListOfString($options) : Collections.emptyList());
            }

            /**
             * The entries are kept in name order. Each one lines up by position with _DEFAULTS, so
             * adding a property means inserting its default at the same index.
             */
            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
              LightUserMapping.NAME,
              LightUserMapping.NAME_QUOTED,
              LightUserMapping.NAME_SCRIPTED,
              LightUserMapping.NAME_SURROGATE,
              LightUserMapping.OBJECT_ID,
              LightUserMapping.OPTIONS,
              LightUserMapping.OUTDATED,
              LightUserMapping.USER,
            };

            /**
             * Lines up by position with _PROPERTIES: NAME, NAME_QUOTED, NAME_SCRIPTED,
             * NAME_SURROGATE, OBJECT_ID, OPTIONS, OUTDATED, USER.
             */
            static final Object[] _DEFAULTS = new Object[] {
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              Long.MIN_VALUE,
              Collections.emptyList(),
              false,
              null,
            };

            static final long _INTERNAL = 10L;

            static final BasicMetaReference<GPlumUserMapping, ?>[] _REFERENCES = null;

            /**
             * Has no references and no child meta objects, which keeps this kind a leaf.
             */
            static BasicMetaObject<GPlumUserMapping> META = new BasicMetaObject<GPlumUserMapping>(
              ObjectKind.USER_MAPPING,
              GPlumUserMapping.class,
              LightUserMapping::new,
              LightUserMapping::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              _INTERNAL,
              (BasicMetaObject[])null
            );

            @Override
            @NotNull
            public BasicMetaObject<GPlumUserMapping> getMetaObject() {
              return META;
            }
          }

          static final Object[] _DEFAULTS = new Object[] {
            null,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            Collections.emptyList(),
            false,
            null,
            0L,
            null,
            null
          };

          static final BasicMetaReference<GPlumForeignServer, ?>[] _REFERENCES = null;

          /**
           * User mappings are the only child kind registered under a foreign server.
           */
          static BasicMetaObject<GPlumForeignServer> META = new BasicMetaObject<GPlumForeignServer>(
            ObjectKind.SERVER,
            GPlumForeignServer.class,
            LightForeignServer::new,
            LightForeignServer::importProperties,
            _PROPERTIES,
            _REFERENCES,
            _DEFAULTS,
            2132L,
            new BasicMetaObject[] {
              LightUserMapping.META,
            }
          );

          @Override
          @NotNull
          public BasicMetaObject<GPlumForeignServer> getMetaObject() {
            return META;
          }
        }
      }
    }
  }

  /**
   * The storage factory casts to ModelTextStorage, so any other storage type fails here with a
   * ClassCastException.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<GPlumModel>(
    Dbms.GREENPLUM,
    LightRoot.META,
    GPlumModel.class,
    storage -> new GPlumImplModel((ModelTextStorage)storage)
  );
}
