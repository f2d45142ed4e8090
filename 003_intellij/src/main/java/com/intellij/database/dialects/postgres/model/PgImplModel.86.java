package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.meta.BasicMetaModel;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the storage it receives to ModelTextStorage, so any other storage type fails
   * here with a ClassCastException.
   */
  @NotNull public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, (t) -> new PgImplModel((ModelTextStorage)t));

  /**
   * Every setter returns early when the new value equals the current one, so modifying(true) runs
   * only for a real change, and always before the delegate is written.
   */
  static final class OperatorClass extends BaseRegularElement<PgOperatorClass> implements PgOperatorClass {
    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;

      modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;

      modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;

      modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String value) {
      // eq compares the strings because either the stored or the new comment may be null.
      if (eq(getDelegate().getComment(), value)) return;

      modifying(true);
      getDelegate().setComment(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;

      modifying(true);
      getDelegate().setOutdated(value);
    }

    @Override
    @Nullable
    public String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String value) {
      if (eq(getDelegate().getOwner(), value)) return;

      modifying(true);
      getDelegate().setOwner(value);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean value) {
      if (getDelegate().isFaceless() == value) return;

      modifying(true);
      getDelegate().setFaceless(value);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long value) {
      if (getDelegate().getStateNumber() == value) return;

      modifying(true);
      getDelegate().setStateNumber(value);
    }

    @Override
    @NotNull
    public List<PgAmOp> getAmOps() {
      return getDelegate().getAmOps();
    }

    @Override
    public void setAmOps(@Nullable List<PgAmOp> value) {
      // The early return covers only the case where both lists are empty. Any non-empty list, even
      // one equal to the current list, is passed on and marks the element modified.
      if (value.isEmpty() && getDelegate().getAmOps().isEmpty()) return;

      modifying(true);
      getDelegate().setAmOps(value);
    }

    @Override
    public void setAmOps(PgAmOp... value) {
      // The array is wrapped with Arrays.asList. A call with no arguments gives an empty list,
      // which the list overload skips if the stored list is also empty.
      setAmOps(Arrays.asList(value));
    }

    @Override
    @NotNull
    public List<PgAmProc> getAmProcs() {
      return getDelegate().getAmProcs();
    }

    @Override
    public void setAmProcs(@Nullable List<PgAmProc> value) {
      // Same rule as for the operator list: only empty-to-empty is a no-op.
      if (value.isEmpty() && getDelegate().getAmProcs().isEmpty()) return;

      modifying(true);
      getDelegate().setAmProcs(value);
    }

    @Override
    public void setAmProcs(PgAmProc... value) {
      // A call with no arguments becomes an empty list, following the empty-to-empty rule above.
      setAmProcs(Arrays.asList(value));
    }

    @Override
    public long getAccessMethodId() {
      return getDelegate().getAccessMethodId();
    }

    @Override
    public void setAccessMethodId(long value) {
      if (getDelegate().getAccessMethodId() == value) return;

      modifying(true);
      getDelegate().setAccessMethodId(value);
    }

    @Override
    @Nullable
    public String getAccessMethodName() {
      return getDelegate().getAccessMethodName();
    }

    @Override
    public void setAccessMethodName(@Nullable String value) {
      if (eq(getDelegate().getAccessMethodName(), value)) return;

      modifying(true);
      getDelegate().setAccessMethodName(value);
    }

    @Override
    public long getOperatorFamilyId() {
      return getDelegate().getOperatorFamilyId();
    }

    @Override
    public void setOperatorFamilyId(long value) {
      if (getDelegate().getOperatorFamilyId() == value) return;

      modifying(true);
      getDelegate().setOperatorFamilyId(value);
    }

    @Override
    @Nullable
    public String getOperatorFamilyName() {
      return getDelegate().getOperatorFamilyName();
    }

    @Override
    public void setOperatorFamilyName(@Nullable String value) {
      if (eq(getDelegate().getOperatorFamilyName(), value)) return;

      modifying(true);
      getDelegate().setOperatorFamilyName(value);
    }

    @Override
    @NotNull
    public DataType getInType() {
      return getDelegate().getInType();
    }

    @Override
    public void setInType(@NotNull DataType value) {
      // The stored in type is non-null, so equals is called on it directly.
      if (getDelegate().getInType().equals(value)) return;

      modifying(true);
      getDelegate().setInType(value);
    }

    @Override
    @NotNull
    public DataType getKeyType() {
      return getDelegate().getKeyType();
    }

    @Override
    public void setKeyType(@NotNull DataType value) {
      // The stored key type is non-null, so equals is called on it directly.
      if (getDelegate().getKeyType().equals(value)) return;

      modifying(true);
      getDelegate().setKeyType(value);
    }

    @Override
    public boolean isDefaultClass() {
      return getDelegate().isDefaultClass();
    }

    @Override
    public void setDefaultClass(boolean value) {
      if (getDelegate().isDefaultClass() == value) return;

      modifying(true);
      getDelegate().setDefaultClass(value);
    }

    // Resolved by id first, then by name.
    @Override
    @Nullable
    public PgAccessMethod getAccessMethod() {
      // A match by id wins even when the stored name would resolve to a different access method.
      PgAccessMethod res = PgGeneratedModelUtil.findInDatabase(this, getAccessMethodId(), LightRoot.LightDatabase.LightAccessMethod.META, PgAccessMethod.class);
      if (null != res) return res;
      res = PgGeneratedModelUtil.findInDatabase(this, getAccessMethodName(), LightRoot.LightDatabase.LightAccessMethod.META, PgAccessMethod.class);
      if (null != res) return res;
      // Null when neither the id nor the name resolves.
      return null;
    }

    // Resolved by id in the database first, then by name in the schema.
    @Override
    @Nullable
    public PgOperatorFamily getOperatorFamily() {
      PgOperatorFamily res = PgGeneratedModelUtil.findInDatabase(this, getOperatorFamilyId(), LightRoot.LightDatabase.LightSchema.LightOperatorFamily.META, PgOperatorFamily.class);
      if (null != res) return res;
      // The name fallback searches the schema, not the whole database as the id lookup does.
      res = PgGeneratedModelUtil.findInSchema(this, getOperatorFamilyName(), LightRoot.LightDatabase.LightSchema.LightOperatorFamily.META, PgOperatorFamily.class);
      if (null != res) return res;
      // Null when neither the id nor the name resolves.
      return null;
    }
  }
}
