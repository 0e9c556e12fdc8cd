/*
 * Builds the JSON object for a Transaction, writing every scalar field under the server's key
 * names and embedding its payments as a nested JSON value.
 */
package com.quatelin.payment.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quatelin.payment.models.Transaction;

import java.lang.reflect.Type;

public class TransactionSerializer implements JsonSerializer<Transaction> {
    @Override
    public JsonElement serialize(Transaction transaction, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject transactionObject = new JsonObject();
        // Unlike the other serializers, no field is null-checked here; addProperty stores a null
        // as JSON null, and whether that reaches the output depends on the Gson settings.
        transactionObject.addProperty("rmid", transaction.getRmid());
        transactionObject.addProperty("trip_date", transaction.getTripDate());
        transactionObject.addProperty("driver_id", transaction.getDriverId());
        transactionObject.addProperty("rideReference", transaction.getRideReference());
        transactionObject.addProperty("total", transaction.getTotal());
        // Payments are handed back to the context, so whatever adapter the Gson instance has for
        // that list type serializes each element.
        transactionObject.add("payments", context.serialize(transaction.getPayments()));
        transactionObject.addProperty("transactionId", transaction.getTransactionId());
        transactionObject.addProperty("user_id", transaction.getUserId());

        return transactionObject;
    }
}
