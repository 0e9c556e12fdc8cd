/*
 * Builds the JSON object for a TripManifest with just two keys, date and tripId, taken from its
 * trip date and trip id.
 */
package com.quatelin.payment.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quatelin.payment.models.TripManifest;

import java.lang.reflect.Type;

public class TripManifestsSerializer implements JsonSerializer<TripManifest> {

    @Override
    public JsonElement serialize(TripManifest tripManifest, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject tripManifestObj = new JsonObject();
        // Each key is added only when its value is non-null; a manifest with neither set
        // serializes to an empty object.
        if (tripManifest.getTripDate() != null) {
            tripManifestObj.addProperty("date", tripManifest.getTripDate());
        }
        if (tripManifest.getTripId() != null) {
            tripManifestObj.addProperty("tripId", tripManifest.getTripId());
        }
        return tripManifestObj;
    }
}
