package io.realm;

import java.io.File;

/**
 * Part of the Realm stand-in (see Realm): names the store (a path in the app's files folder, as
 * Realm's file would be) and the key it is opened with.
 */
public class RealmConfiguration {

    final String path;
    final byte[] key;

    private RealmConfiguration(String path, byte[] key) {
        this.path = path;
        this.key = key;
    }

    public static class Builder {
        private String name = "default.realm";
        private byte[] key;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes");
            }
            this.key = key.clone();
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback callback) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.applicationContext.getFilesDir(), name).getAbsolutePath(), key);
        }
    }
}
