// Stand-in for Realm's io.realm.DynamicRealmObject: declared for RealmMigration only; the in-memory store never migrates, so nothing implements it.
package io.realm;

public abstract class DynamicRealmObject extends RealmObject {

    public abstract String getString(String fieldName);

    public abstract void setString(String fieldName, String value);

    public abstract int getInt(String fieldName);

    public abstract void setInt(String fieldName, int value);

    public abstract boolean getBoolean(String fieldName);

    public abstract void setBoolean(String fieldName, boolean value);
}
