package com.intellij.database.dialects.postgres.model;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("Convert2MethodRef")
final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage to ModelTextStorage, so any other storage type fails with a
   * ClassCastException.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META,
                                                                          PgModel.class, storage -> new PgImplModel((ModelTextStorage)storage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    static final class LightRole extends BaseModel.LightBaseRegularElement implements PgRole {
      // region Meta
      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{
        LightRole.BYPASS_RLS,
        LightRole.CAN_LOGIN,
        LightRole.COMMENT,
        LightRole.CONFIG,
        LightRole.CONNECTION_LIMIT,
        LightRole.CREATE_DB,
        LightRole.CREATE_ROLE,
        LightRole.INHERIT,
        LightRole.NAME,
        LightRole.NAME_QUOTED,
        LightRole.NAME_SCRIPTED,
        LightRole.NAME_SURROGATE,
        LightRole.OBJECT_ID,
        LightRole.OUTDATED,
        LightRole.REPLICATION,
        LightRole.ROLE_GRANTS,
        LightRole.SUPER_ROLE,
        LightRole.VALID_UNTIL,
      };
      /**
       * Matches _PROPERTIES position by position. INHERIT is the only flag that defaults to true,
       * and CONNECTION_LIMIT defaults to -1.
       */
      static final Object[] _DEFAULTS = new Object[]{
        false, /*BYPASS_RLS*/
        false, /*CAN_LOGIN*/
        null, /*COMMENT*/
        Collections.emptyList(), /*CONFIG*/
        -1L, /*CONNECTION_LIMIT*/
        false, /*CREATE_DB*/
        false, /*CREATE_ROLE*/
        true, /*INHERIT*/
        ModelConsts.NO_NAME, /*NAME*/
        false, /*NAME_QUOTED*/
        false, /*NAME_SCRIPTED*/
        false, /*NAME_SURROGATE*/
        Long.MIN_VALUE, /*OBJECT_ID*/
        false, /*OUTDATED*/
        false, /*REPLICATION*/
        Collections.emptyList(), /*ROLE_GRANTS*/
        false, /*SUPER_ROLE*/
        null, /*VALID_UNTIL*/
      };
      static final long _INTERNAL = 52L;
      /**
       * Neither roles nor tablespaces declare references, so null is passed here instead of an
       * array.
       */
      static final BasicMetaReference<PgRole, ?>[] _REFERENCES = null;

      /**
       * This is declared after _PROPERTIES, _DEFAULTS, _INTERNAL and _REFERENCES, so those static
       * fields are already set when it is built. Moving it above them would hand it nulls.
       */
      static BasicMetaObject<PgRole> META = new BasicMetaObject<>(
        ObjectKind.ROLE, PgRole.class, LightRole::new, LightRole::importProperties,
        _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

      @NotNull
      @Override
      public BasicMetaObject<PgRole> getMetaObject() {
        return META;
      }
      // endregion
    }

    static final class LightTablespace extends BaseModel.LightBaseRegularElement implements PgTablespace {
      // region BasicElement
      @Override
      public @NotNull ObjectKind getKind() {
        return ObjectKind.TABLESPACE;
      }
      /**
       * A tablespace sits directly under the root. It has no parent element, database or schema,
       * and it owns no child families, which is why hasChildren is false.
       */
      @Override
      public @Nullable Root getParent() {
        return null;
      }
      @Override
      public @Nullable ModNamingIdentifyingFamily<PgTablespace> getParentFamily() {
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
      public @NotNull List<ObjectKind> getFamilyKinds() {
        return Collections.emptyList();
      }
      @Override
      public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
        return Collections.emptyList();
      }

      /**
       * The hash code is stored from outside through setStoredHashCode. It is not derived from the
       * fields of this element.
       */
      private int myHashCode;
      protected void setStoredHashCode(int hashCode) { myHashCode = hashCode; }
      public int getStoredHashCode() { return myHashCode; }

      @Override
      public @Nullable String getRealName() { return PgGeneratedModelUtil.getRealName(this); }

      @Override
      public @Nullable String getNaturalName() { return PgGeneratedModelUtil.getNaturalName(this); }

      @Override
      public @NotNull String identity() {
        // The plain identity always includes the surrogate part.
        return identity(true);
      }

      @Override
      public @NotNull Iterable<? extends BasicElement> getPredecessors() {
        return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
      }

      @Override
      public @NotNull boolean isElementSurrogate() { return PgGeneratedModelUtil.isElementSurrogate(this); }

      public @NotNull String calculateDisplayOrder() {
        return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      }

      public @NotNull String identity(boolean includingSurrogate) {
        return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      }

      public @NotNull String getDisplayName() {
        return PgGeneratedModelUtil.getDisplayName(this);
      }

      @Override
      public boolean isAutoCreated() { return PgGeneratedModelUtil.getAutoCreated(this); }
      // endregion

      private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | // NameSurrogate
                                      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8) | // NameScripted
                                      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | // NameQuoted
                                      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2) | // Outdated
                                      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1)); // Faceless

      /**
       * Long.MIN_VALUE marks an object id that has not been set. exportProperties skips it and
       * importProperties falls back to it.
       */
      private long myObjectId = Long.MIN_VALUE;

      @Override
      public long getObjectId() {
        return myObjectId;
      }

      @Override
      public void setObjectId(long objectId) {
        checkFrozen();
        myObjectId = objectId;
      }

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @NotNull
      @Override
      public String getName() {
        return myName;
      }

      @Override
      public void setName(@NotNull String name) {
        checkFrozen();
        myName = PgImplModel.deduplicate(name);
      }

      /**
       * _compact0 packs five boolean flags into one byte, each as a shift and mask pair where the
       * mask is 1 << shift: Faceless 0/1, Outdated 1/2, NameQuoted 2/4, NameScripted 3/8,
       * NameSurrogate 4/16. A getter and its setter must use the same pair, and a new flag would
       * take shift 5 with mask 32. A byte has room for three more flags.
       */
      @Override
      public boolean isNameSurrogate() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
      }

      @Override
      public void setNameSurrogate(boolean nameSurrogate) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 16);
      }

      @Override
      public boolean isNameScripted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
      }

      @Override
      public void setNameScripted(boolean nameScripted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 8);
      }

      @Override
      public boolean isNameQuoted() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
      }

      @Override
      public void setNameQuoted(boolean nameQuoted) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 4);
      }

      @Nullable
      private String myComment = null;

      @Override
      @Nullable
      public String getComment() {
        return myComment;
      }

      @Override
      public void setComment(@Nullable String comment) {
        checkFrozen();
        myComment = PgImplModel.deduplicateNullable(comment);
      }

      @Override
      public boolean isOutdated() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
      }

      @Override
      public void setOutdated(boolean outdated) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 2);
      }

      @Nullable
      private String myOwner = null;

      @Override
      @Nullable
      public String getOwner() {
        return myOwner;
      }

      @Override
      public void setOwner(@Nullable String owner) {
        checkFrozen();
        myOwner = PgImplModel.deduplicateNullable(owner);
      }

      @Override
      public boolean isFaceless() {
        return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
      }

      @Override
      public void setFaceless(boolean faceless) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 0, 1);
      }

      private long myStateNumber = 0L;

      @Override
      public long getStateNumber() {
        return myStateNumber;
      }

      @Override
      public void setStateNumber(long stateNumber) {
        checkFrozen();
        myStateNumber = stateNumber;
      }

      @Nullable
      private String myLocation = null;

      @Override
      @Nullable
      public String getLocation() {
        return myLocation;
      }

      @Override
      public void setLocation(@Nullable String location) {
        checkFrozen();
        myLocation = PgImplModel.deduplicateNullable(location);
      }

      @NotNull
      private java.util.List<String> myOptions = PgImplModel.immutable(Collections.emptyList());

      @NotNull
      @Override
      public java.util.List<String> getOptions() {
        return myOptions;
      }

      @Override
      public void setOptions(@Nullable java.util.List<String> options) {
        checkFrozen();
        myOptions = PgImplModel.immutable(options);
      }

      /**
       * Arrays.asList throws NullPointerException for a null array, so this overload cannot clear
       * the options. Use the List overload for that.
       */
      @Override
      public void setOptions(String... options) {
        setOptions(Arrays.asList(options));
      }

      public boolean hasChildren() {
        return false;
      }

      /**
       * Only values that differ from their defaults are written. importProperties restores a
       * missing key to the same default, so an export followed by an import gives back the same
       * state. For example, an unset object id (Long.MIN_VALUE) writes no "ObjectId" key and is
       * read back as Long.MIN_VALUE.
       */
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        long objectId = getObjectId();
        if (objectId != Long.MIN_VALUE) {
          consumer.accept("ObjectId", PropertyConverter.export(objectId));
        }
        String name = getName();
        // NO_NAME is the default, so an element without a real name exports no "Name" key.
        if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
          consumer.accept("Name", PropertyConverter.export(name));
        }
        boolean nameSurrogate = isNameSurrogate();
        if (nameSurrogate) {
          consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
        }
        boolean nameScripted = isNameScripted();
        if (nameScripted) {
          consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
        }
        boolean nameQuoted = isNameQuoted();
        if (nameQuoted) {
          consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
        }
        String comment = getComment();
        if (comment != null) {
          consumer.accept("Comment", PropertyConverter.export(comment));
        }
        boolean outdated = isOutdated();
        if (outdated) {
          consumer.accept("Outdated", PropertyConverter.export(outdated));
        }
        String owner = getOwner();
        if (owner != null) {
          consumer.accept("Owner", PropertyConverter.export(owner));
        }
        boolean faceless = isFaceless();
        if (faceless) {
          consumer.accept("Faceless", PropertyConverter.export(faceless));
        }
        long stateNumber = getStateNumber();
        // A state number of 0 is the default and is not written.
        if (stateNumber != 0L) {
          consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
        }
        String location = getLocation();
        if (location != null) {
          consumer.accept("Location", PropertyConverter.export(location));
        }
        java.util.List<String> options = getOptions();
        // An empty list is not written. Import restores it as an empty list, not null.
        if (!options.isEmpty()) {
          consumer.accept("Options", PropertyConverter.exportListOfString(options));
        }
      }

      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        importProperties(this, _properties);
      }

      /**
       * Every property is set, including those missing from the map, so an import replaces the
       * whole state instead of merging into it. It is static so that META can use it as the
       * importer. Because it goes through the setters, each write passes the frozen check and the
       * same deduplicate or immutable step as a direct call.
       */
      static void importProperties(@NotNull PgTablespace _obj, @NotNull Map<String, String> _properties) {
        String ObjectId = _properties.get("ObjectId");
        String Name = _properties.get("Name");
        String NameSurrogate = _properties.get("NameSurrogate");
        String NameScripted = _properties.get("NameScripted");
        String NameQuoted = _properties.get("NameQuoted");
        String Comment = _properties.get("Comment");
        String Outdated = _properties.get("Outdated");
        String Owner = _properties.get("Owner");
        String Faceless = _properties.get("Faceless");
        String StateNumber = _properties.get("StateNumber");
        String Location = _properties.get("Location");
        String Options = _properties.get("Options");
        // Each fallback here must equal the matching _DEFAULTS entry, the field initializer and
        // the skip test in exportProperties. If they disagree, a default value is dropped on
        // export but comes back as something else on import.
        _obj.setObjectId(ObjectId != null ? PropertyConverter.importLong(ObjectId) : Long.MIN_VALUE);
        _obj.setName(Name != null ? PropertyConverter.importString(Name) : ModelConsts.NO_NAME);
        _obj.setNameSurrogate(NameSurrogate != null ? PropertyConverter.importBoolean(NameSurrogate) : false);
        _obj.setNameScripted(NameScripted != null ? PropertyConverter.importBoolean(NameScripted) : false);
        _obj.setNameQuoted(NameQuoted != null ? PropertyConverter.importBoolean(NameQuoted) : false);
        _obj.setComment(Comment != null ? PropertyConverter.importString(Comment) : null);
        _obj.setOutdated(Outdated != null ? PropertyConverter.importBoolean(Outdated) : false);
        _obj.setOwner(Owner != null ? PropertyConverter.importString(Owner) : null);
        _obj.setFaceless(Faceless != null ? PropertyConverter.importBoolean(Faceless) : false);
        _obj.setStateNumber(StateNumber != null ? PropertyConverter.importLong(StateNumber) : 0L);
        _obj.setLocation(Location != null ? PropertyConverter.importString(Location) : null);
        _obj.setOptions(Options != null ? PropertyConverter.importListOfString(Options) : Collections.emptyList());
      }

      // region Meta
      static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{
        LightTablespace.COMMENT,
        LightTablespace.FACELESS,
        LightTablespace.LOCATION,
        LightTablespace.NAME,
        LightTablespace.NAME_QUOTED,
        LightTablespace.NAME_SCRIPTED,
        LightTablespace.NAME_SURROGATE,
        LightTablespace.OBJECT_ID,
        LightTablespace.OPTIONS,
        LightTablespace.OUTDATED,
        LightTablespace.OWNER,
        LightTablespace.STATE_NUMBER,
      };
      /**
       * Entries line up index by index with _PROPERTIES above, which is sorted by name. Insert a
       * new property at the same position in both arrays.
       */
      static final Object[] _DEFAULTS = new Object[]{
        null, /*COMMENT*/
        false, /*FACELESS*/
        null, /*LOCATION*/
        ModelConsts.NO_NAME, /*NAME*/
        false, /*NAME_QUOTED*/
        false, /*NAME_SCRIPTED*/
        false, /*NAME_SURROGATE*/
        Long.MIN_VALUE, /*OBJECT_ID*/
        Collections.emptyList(), /*OPTIONS*/
        false, /*OUTDATED*/
        null, /*OWNER*/
        0L, /*STATE_NUMBER*/
      };
      static final long _INTERNAL = 1045L;
      static final BasicMetaReference<PgTablespace, ?>[] _REFERENCES = null;

      /**
       * As with LightRole.META, this must stay below the arrays it reads, because static fields
       * initialize in textual order.
       */
      static BasicMetaObject<PgTablespace> META = new BasicMetaObject<>(
        ObjectKind.TABLESPACE, PgTablespace.class, LightTablespace::new, LightTablespace::importProperties,
        _PROPERTIES, _REFERENCES, _DEFAULTS, _INTERNAL, null);

      @NotNull
      @Override
      public BasicMetaObject<PgTablespace> getMetaObject() {
        return META;
      }
      // endregion
    }

    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty[]{
      LightRoot.DATE_STYLE,
      LightRoot.DBMS,
      LightRoot.GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES,
    };
    /**
     * The root starts with no grants, as given by the grant controller, and with DBMS set to
     * POSTGRES.
     */
    static final Object[] _DEFAULTS = new Object[]{
      null, /*DATE_STYLE*/
      Dbms.POSTGRES, /*DBMS*/
      PgObjectGrantController.INSTANCE.getNoGrants(), /*GRANTS*/
      false, /*OUTDATED*/
      null, /*SERVER_VERSION*/
      0L, /*STARTUP_TIME*/
      Collections.emptyMap(), /*TIME_ZONES*/
    };
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

  }
}
