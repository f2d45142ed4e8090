package com.intellij.database.dialects.postgresbase.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

/**
 * One privilege granted on an object of a PostgreSQL-family server: the object's id, the positions of the columns
 * it is limited to (none for the whole object), to whom, by whom, which privilege and whether it may be passed on.
 */
public final class PgObjectGrant {
  private final long myObjectId;
  private final int[] mySubs;
  private final String myGrantee;
  private final String myGrantor;
  private final String myPrivilege;
  private final boolean myWithGrantOption;

  public PgObjectGrant(long objectId, int @NotNull [] subs, @NotNull String grantee, @NotNull String grantor,
                       @NotNull String privilege, boolean withGrantOption) {
    myObjectId = objectId;
    // Cloned, so later changes to the caller's array do not reach the grant.
    mySubs = subs.clone();
    myGrantee = grantee;
    myGrantor = grantor;
    myPrivilege = privilege;
    myWithGrantOption = withGrantOption;
  }

  public long getObjectId() {
    return myObjectId;
  }

  /** Whether the grant is limited to columns of the object. */
  public boolean isSub() {
    return mySubs.length > 0;
  }

  public @NotNull IntStream getSubsStream() {
    return Arrays.stream(mySubs);
  }

  /** The role the privilege is granted to; empty for PUBLIC. */
  public @NotNull String getGrantee() {
    return myGrantee;
  }

  public @NotNull String getGrantor() {
    return myGrantor;
  }

  /** The privilege as SQL names it, e.g. SELECT. */
  public @NotNull String getPrivilege() {
    return myPrivilege;
  }

  public boolean isWithGrantOption() {
    return myWithGrantOption;
  }

  /** Reads the text {@link #toString()} writes. */
  public static @NotNull PgObjectGrant parse(@NotNull String text) {
    List<String> f = PropertyConverter.importListOfString(text);
    // Positions are separated by spaces: "3 5" gives [3, 5]. An empty field gives none, a
    // whole-object grant.
    int[] subs = f.get(1).isEmpty() ? new int[0] : Arrays.stream(f.get(1).split(" ")).mapToInt(Integer::parseInt).toArray();
    // The field order must match toString's: id, subs, grantee, grantor, privilege, grant option.
    return new PgObjectGrant(Long.parseLong(f.get(0)), subs, f.get(2), f.get(3), f.get(4), Boolean.parseBoolean(f.get(5)));
  }

  /** The object id, the column positions, the grantee, the grantor, the privilege and the grant option, as a list. */
  @Override
  public String toString() {
    List<String> f = new ArrayList<>();
    f.add(String.valueOf(myObjectId));
    // Positions [2, 4] are written as "2 4", and no positions as the empty string.
    f.add(String.join(" ", Arrays.stream(mySubs).mapToObj(String::valueOf).toList()));
    f.add(myGrantee);
    f.add(myGrantor);
    f.add(myPrivilege);
    f.add(String.valueOf(myWithGrantOption));
    return PropertyConverter.exportListOfString(f);
  }

  @Override
  public boolean equals(Object o) {
    // Subs are compared by content, not by array identity.
    return o instanceof PgObjectGrant g && g.myObjectId == myObjectId && Arrays.equals(g.mySubs, mySubs) &&
           g.myGrantee.equals(myGrantee) && g.myGrantor.equals(myGrantor) && g.myPrivilege.equals(myPrivilege) &&
           g.myWithGrantOption == myWithGrantOption;
  }

  @Override
  public int hashCode() {
    // The hash uses only some of the fields that equals compares, so equal grants still get equal
    // hashes. Grants that differ only in grantor or grant option collide.
    return Objects.hash(myObjectId, Arrays.hashCode(mySubs), myGrantee, myPrivilege);
  }
}
