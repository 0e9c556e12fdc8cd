/*
 * Builds the JSON object for a Driver, writing its id, agency designator and password under the
 * keys onBoardDeviceUserName, agency and driverPassword.
 */
package com.quatelin.payment.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quatelin.payment.models.Driver;

import java.lang.reflect.Type;

public class DriverSerializer implements JsonSerializer<Driver> {
    @Override
    public JsonElement serialize(Driver driver, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject driverObj = new JsonObject();
        // Each field is written only when non-null, so a Driver with no id gives an object without
        // onBoardDeviceUserName rather than a null entry.
        if (driver.getId() != null) {
            driverObj.addProperty("onBoardDeviceUserName", driver.getId());
        }
        if (driver.getAgencyDesignator() != null) {
            driverObj.addProperty("agency", driver.getAgencyDesignator());
        }
        if (driver.getPassword() != null) {
            driverObj.addProperty("driverPassword", driver.getPassword());
        }

        return driverObj;
    }
}
