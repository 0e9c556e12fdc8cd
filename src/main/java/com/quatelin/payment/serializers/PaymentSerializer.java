/*
 * Builds the JSON object for a Payment, renaming its fields to the server's mixed key styles, such
 * as smartcard_id and transaction_direction beside paymentType and transactionId.
 */
package com.quatelin.payment.serializers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quatelin.payment.models.Payment;

import java.lang.reflect.Type;

public class PaymentSerializer implements JsonSerializer<Payment> {
    @Override
    public JsonElement serialize(Payment payment, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject paymentObject = new JsonObject();

        // Each of these optional fields is added only when non-null, so a payment with only an
        // amount and rmid yields just those two keys.
        if (payment.getRmid() != null) {
            paymentObject.addProperty("rmid", payment.getRmid());
        }
        if (payment.getType() != null) {
            paymentObject.addProperty("type", payment.getType());
        }
        if (payment.getPaymentType() != null) {
            paymentObject.addProperty("paymentType", payment.getPaymentType());
        }
        if (payment.getSmartCardId() != null) {
            paymentObject.addProperty("smartcard_id", payment.getSmartCardId());
        }
        if (payment.getTransactionDirection() != null) {
            paymentObject.addProperty("transaction_direction", payment.getTransactionDirection());
        }
        if (payment.getReasonId() != null) {
            paymentObject.addProperty("reason_id", payment.getReasonId());
        }
        if (payment.getTransactionId() != null) {
            paymentObject.addProperty("transactionId", payment.getTransactionId());
        }

        // Amount has no null check and is written on every call, after all optional keys.
        paymentObject.addProperty("amount", payment.getAmount());

        return paymentObject;
    }
}
