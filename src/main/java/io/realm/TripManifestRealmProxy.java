package io.realm;

import com.quatelin.payment.models.TripManifest;

/**
 * Realm's generated subclass of TripManifest: the store hands out each managed TripManifest as one of these.
 */
public class TripManifestRealmProxy extends TripManifest {
}
