package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgRoleGrant;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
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

/**
 * Greenplum model; META pairs the root meta object with a factory that builds a model around a
 * given text storage.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META,
                                                                             GPlumModel.class,
                                                                             (ModelTextStorage textStorage) ->
                                                                               new GPlumImplModel(textStorage));

  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    /**
     * Initial packed bits for the root: a false boolean in the slot at (2, 4) and a null enum in
     * the slot at (0, 3).
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final BasicMetaProperty<?>[] _PROPERTIES = { DATE_STYLE, DBMS, GRANTS, OUTDATED, SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES };
    /**
     * Defaults match _PROPERTIES by index: DBMS defaults to GREENPLUM, STARTUP_TIME to 0 and
     * TIME_ZONES to an empty map.
     */
    static final Object[] _DEFAULTS = { null, Dbms.GREENPLUM, PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null, 0L, Collections.emptyMap() };
    /**
     * The root declares no references.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    /**
     * Role element: Inherit, CreateRole and CanLogin share the one byte _compact0, each in its own
     * slot.
     */
    static final class LightRole extends BaseModel.LightBaseRegularElement implements GPlumRole {
      @Override
      public boolean isInherit() {  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4)); }

      @Override
      public void setInherit(boolean inherit) {
        // Every setter checks that the element is not frozen before it writes.
        checkFrozen();
        // applyCompact rewrites only the Inherit slot (2, 4), so CreateRole (1, 2) and CanLogin
        // (0, 1) keep their bits.
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(inherit), 2, 4);
      }

      @Override
      public boolean isCreateRole() {  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2)); }

      @Override
      public void setCreateRole(boolean createRole) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(createRole), 1, 2);
      }

      @Override
      public boolean isCanLogin() {  return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1)); }

      @Override
      public void setCanLogin(boolean canLogin) {
        checkFrozen();
        _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(canLogin), 0, 1);
      }

      @NotNull private List<PgRoleGrant> myRoleGrants = immutable(Collections.emptyList());

      @Override
      @NotNull
      public List<PgRoleGrant> getRoleGrants() { return myRoleGrants; }

      @Override
      public void setRoleGrants(@Nullable List<PgRoleGrant> roleGrants) {
        checkFrozen();
        myRoleGrants = immutable(roleGrants);
      }

      /**
       * The varargs form goes through the list setter, so the frozen check and the immutable
       * wrapping still apply.
       */
      @Override public void setRoleGrants(PgRoleGrant... roleGrants) {
        setRoleGrants(Arrays.asList(roleGrants));
      }

      /**
       * A role holds no child objects.
       */
      public boolean hasChildren() {
        return false;
      }

      /**
       * Each value is written only when it differs from its entry in _DEFAULTS, so a role left at
       * its defaults exports nothing. Inherit defaults to true, so it is written only when false;
       * ObjectId is skipped at Long.MIN_VALUE and ConnectionLimit at -1.
       */
      @Override
      public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
        { long value = getObjectId(); if (value != Long.MIN_VALUE) consumer.accept("ObjectId", PropertyConverter.export(value)); }
        { String value = getName(); if (value != null && !eq(value, ModelConsts.NO_NAME)) consumer.accept("Name", PropertyConverter.export(value)); }
        { boolean value = isNameSurrogate(); if (value) consumer.accept("NameSurrogate", PropertyConverter.export(value)); }
        { boolean value = isNameScripted(); if (value) consumer.accept("NameScripted", PropertyConverter.export(value)); }
        { boolean value = isNameQuoted(); if (value) consumer.accept("NameQuoted", PropertyConverter.export(value)); }
        { String value = getComment(); if (value != null) consumer.accept("Comment", PropertyConverter.export(value)); }
        { boolean value = isOutdated(); if (value) consumer.accept("Outdated", PropertyConverter.export(value)); }
        { boolean value = isSuperRole(); if (value) consumer.accept("SuperRole", PropertyConverter.export(value)); }
        { boolean value = isCreateDb(); if (value) consumer.accept("CreateDb", PropertyConverter.export(value)); }
        { long value = getConnectionLimit(); if (value != -1L) consumer.accept("ConnectionLimit", PropertyConverter.export(value)); }
        { String value = getValidUntil(); if (value != null) consumer.accept("ValidUntil", PropertyConverter.export(value)); }
        { List<String> value = getConfig(); if (!value.isEmpty()) consumer.accept("Config", PropertyConverter.exportListOfString(value)); }
        { boolean value = isInherit(); if (!value) consumer.accept("Inherit", PropertyConverter.export(value)); }
        { boolean value = isCreateRole(); if (value) consumer.accept("CreateRole", PropertyConverter.export(value)); }
        { boolean value = isCanLogin(); if (value) consumer.accept("CanLogin", PropertyConverter.export(value)); }
        { List<PgRoleGrant> value = getRoleGrants(); if (!value.isEmpty()) consumer.accept("RoleGrants", PgGPlumBasePropertyConverter.exportListOfPgRoleGrant(value)); }
      }

      @Override
      public void importProperties(@NotNull Map<String, String> _properties) {
        // Delegates to the static form, which META also uses as its importer.
        importProperties(this, _properties);
      }

      /**
       * Reads every key first, then sets every property. A missing key resets that property to the
       * same default that export leaves out, so export followed by import restores the role.
       */
      static void importProperties(@NotNull GPlumRole _obj, @NotNull Map<String, String> _properties) {
        String _objectIdStr = _properties.get("ObjectId");
        String _nameStr = _properties.get("Name");
        String _nameSurrogateStr = _properties.get("NameSurrogate");
        String _nameScriptedStr = _properties.get("NameScripted");
        String _nameQuotedStr = _properties.get("NameQuoted");
        String _commentStr = _properties.get("Comment");
        String _outdatedStr = _properties.get("Outdated");
        String _superRoleStr = _properties.get("SuperRole");
        String _createDbStr = _properties.get("CreateDb");
        String _connectionLimitStr = _properties.get("ConnectionLimit");
        String _validUntilStr = _properties.get("ValidUntil");
        String _configStr = _properties.get("Config");
        String _inheritStr = _properties.get("Inherit");
        String _createRoleStr = _properties.get("CreateRole");
        String _canLoginStr = _properties.get("CanLogin");
        String _roleGrantsStr = _properties.get("RoleGrants");

        // Long.MIN_VALUE marks an absent ObjectId and matches the skip test in exportProperties.
        _obj.setObjectId(_objectIdStr != null ? PropertyConverter.importLong(_objectIdStr) : Long.MIN_VALUE);
        _obj.setName(_nameStr != null ? PropertyConverter.importString(_nameStr) : ModelConsts.NO_NAME);
        _obj.setNameSurrogate(_nameSurrogateStr != null ? PropertyConverter.importBoolean(_nameSurrogateStr) : false);
        _obj.setNameScripted(_nameScriptedStr != null ? PropertyConverter.importBoolean(_nameScriptedStr) : false);
        _obj.setNameQuoted(_nameQuotedStr != null ? PropertyConverter.importBoolean(_nameQuotedStr) : false);
        _obj.setComment(_commentStr != null ? PropertyConverter.importString(_commentStr) : null);
        _obj.setOutdated(_outdatedStr != null ? PropertyConverter.importBoolean(_outdatedStr) : false);
        _obj.setSuperRole(_superRoleStr != null ? PropertyConverter.importBoolean(_superRoleStr) : false);
        _obj.setCreateDb(_createDbStr != null ? PropertyConverter.importBoolean(_createDbStr) : false);
        _obj.setConnectionLimit(_connectionLimitStr != null ? PropertyConverter.importLong(_connectionLimitStr) : -1L);
        _obj.setValidUntil(_validUntilStr != null ? PropertyConverter.importString(_validUntilStr) : null);
        _obj.setConfig(_configStr != null ? PropertyConverter.importListOfString(_configStr) : Collections.emptyList());
        // Unlike the other flags, a missing Inherit means true.
        _obj.setInherit(_inheritStr != null ? PropertyConverter.importBoolean(_inheritStr) : true);
        _obj.setCreateRole(_createRoleStr != null ? PropertyConverter.importBoolean(_createRoleStr) : false);
        _obj.setCanLogin(_canLoginStr != null ? PropertyConverter.importBoolean(_canLoginStr) : false);
        _obj.setRoleGrants(_roleGrantsStr != null ? PgGPlumBasePropertyConverter.importListOfPgRoleGrant(_roleGrantsStr) : Collections.emptyList());
      }

      /**
       * Kept in alphabetical order; _DEFAULTS below must follow the same order, one entry per
       * property.
       */
      static final BasicMetaProperty<?>[] _PROPERTIES = { CAN_LOGIN, COMMENT, CONFIG, CONNECTION_LIMIT,
        CREATE_DB, CREATE_ROLE, INHERIT, NAME, NAME_QUOTED, NAME_SCRIPTED, NAME_SURROGATE, OBJECT_ID,
        OUTDATED, ROLE_GRANTS, SUPER_ROLE, VALID_UNTIL };
      /**
       * For example, index 6 is INHERIT with default true, and index 11 is OBJECT_ID with default
       * Long.MIN_VALUE.
       */
      static final Object[] _DEFAULTS = {
        false, null, Collections.emptyList(), -1L, false, false, true, ModelConsts.NO_NAME, false, false,
        false, Long.MIN_VALUE, false, Collections.emptyList(), false, null};
      static final long _INTERNAL = 28L;
      /**
       * Roles declare no references.
       */
      static final BasicMetaReference<GPlumRole, ?>[] _REFERENCES = null;
      /**
       * Binds the ROLE kind to its constructor, importer, properties and defaults.
       */
      static BasicMetaObject<GPlumRole> META = new BasicMetaObject<>(ObjectKind.ROLE, GPlumRole.class, LightRole::new,
                                                                    LightRole::importProperties, _PROPERTIES,
                                                                    _REFERENCES, _DEFAULTS, _INTERNAL, null);
      @Override
      @NotNull
      public BasicMetaObject<GPlumRole> getMetaObject() { return META; }
    }
  }
}
