// Stand-in for Realm's io.realm.RealmConfiguration: names an in-memory store and its initial data.
package io.realm;

public class RealmConfiguration {

    final Realm.Transaction mInitialData;

    private RealmConfiguration(Realm.Transaction initialData) {
        mInitialData = initialData;
    }

    public static class Builder {

        private Realm.Transaction mInitialData;

        // A store made in memory always starts at the current schema, so it is never migrated:
        // the version and the migration are accepted and not needed.
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder initialData(Realm.Transaction transaction) {
            mInitialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mInitialData);
        }
    }
}
