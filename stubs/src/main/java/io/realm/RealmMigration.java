// Stand-in for Realm's io.realm.RealmMigration; the in-memory store never migrates (see RealmConfiguration).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
