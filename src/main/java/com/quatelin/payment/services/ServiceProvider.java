package com.quatelin.payment.services;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quatelin.payment.util.TokenStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The ServiceProvider class is responsible for creating Services which are represented
 * by interfaces in this package. Logic for producing those pieces of code lies in the
 * factory methods of the ServiceFactory class. This class controls the lifetime of
 * Service objects, creating a new one only when requested, and thereafter returning the
 * same instance.
 */
public class ServiceProvider {

    /**
     * One instance per service interface, kept for the life of the process. It is guarded by its
     * own monitor in lookupOrCreateService.
     */
    private static Map<Class, Object> sServiceMap = new HashMap<>();

    /**
     * Defers building a service so the factory runs only when the cache has no entry.
     */
    private interface Factory<T> {
        T create();
    }

    /**
     * Returns an object implementing an AuthService, using it if it has
     * already been created, or creating one otherwise.
     * @param context
     * @return an AuthService implementation
     */
    public static AuthService getAuthService(@NonNull final Context context) {
        // The captured Context is used only on the first call for a type. Later calls return the
        // cached service whatever context they pass.
        return lookupOrCreateService(AuthService.class, new Factory<AuthService>() {
            public AuthService create() {
                return ServiceFactory.createAuthService(context);
            }
        });
    }

    /**
     * Returns an object implementing an BusinessRulesService, using it if it has
     * already been created, or creating one otherwise.
     * @param context
     * @return an BusinessRulesService implementation
     */
    public static BusinessRulesService getBusinessRulesService(@NonNull final Context context) {
        return lookupOrCreateService(BusinessRulesService.class,
                new Factory<BusinessRulesService> () {
            @Override
            public BusinessRulesService create() {
                return ServiceFactory.createBusinessRulesService(context);
            }
        });
    }

    /**
     * Returns an object implementing an CustomerService, using it if it has
     * already been created, or creating one otherwise.
     * @param context
     * @return a CustomerService implementation
     */
    public static CustomerService getCustomerService(@NonNull final Context context) {
        return lookupOrCreateService(CustomerService.class, new Factory<CustomerService>() {
            @Override
            public CustomerService create() {
                // TokenStore.getInstance() is read only when the service is first created.
                return ServiceFactory.createCustomerService(context, TokenStore.getInstance());
            }
        });
    }

    /**
     * Returns an object implementing a BalanceService, using it if it has
     * already been created, or creating one otherwise.
     * @param context
     * @return a BalanceService implementation
     */
    public static BalanceService getBalanceService(@NonNull final Context context) {
        return lookupOrCreateService(BalanceService.class,
                new Factory<BalanceService>() {
            @Override
            public BalanceService create() {
                return ServiceFactory.createBalanceService(context, TokenStore.getInstance());
            }
        });
    }

    /**
     * Returns an object implementing an PaymentService, using it if it has
     * already been created, or creating one otherwise.
     * @param context
     * @return a PaymentService implementation
     */
    public static PaymentService getPaymentService(@NonNull final Context context) {
        return lookupOrCreateService(PaymentService.class, new Factory<PaymentService>() {
            public PaymentService create() {
                return ServiceFactory.createPaymentService(context, TokenStore.getInstance());
            }
        });
    }

    /**
     * Returns an object implementing an SmartCardService, using it if it has already been created,
     * or creating one otherwise.
     * @param context
     * @return a SmartCardService implementation
     */
    public static SmartCardService getSmartCardService(@NonNull final Context context) {
        return lookupOrCreateService(SmartCardService.class, new Factory<SmartCardService>() {
            public SmartCardService create() {
                return ServiceFactory.createSmartCardService(context, TokenStore.getInstance());
            }
        });
    }

    /**
     * Returns an object implementing a TicketService, using it if it has already been
     * created, or creating one otherwise.
     * @param context
     * @return a TicketService implementation
     */
    public static TicketService getTicketService(@NonNull final Context context) {
        return lookupOrCreateService(TicketService.class, new Factory<TicketService>() {
            public TicketService create() {
                return ServiceFactory.createTicketService(context, TokenStore.getInstance());
            }
        });
    }

    /**
     * Returns an object implementing a NoPayService, using it if it has already been
     * created, or creating one otherwise.
     * @param context
     * @return a NoPayService implementation
     */
    public static NoPayService getNoPayService(@NonNull final Context context) {
        return lookupOrCreateService(NoPayService.class, new Factory<NoPayService>() {
            public NoPayService create() {
                return ServiceFactory.createNoPayService(context, TokenStore.getInstance());
            }
        });
    }

    /**
     * This method looks up a previously created service, or creates
     * it using the supplied factory otherwise.
     * @param key the Class of T
     * @param factory used to produce an instance of T
     * @param <T> the type of service to create
     * @return the service implmentation
     */
    private static <T> T lookupOrCreateService(Class<T> key, Factory<T> factory)
    {
        // Locking the map stops two threads from each building a service for the same key. The
        // factory runs while the lock is held, so other lookups wait for client construction.
        synchronized (sServiceMap) {
            // Class.cast checks the stored type; a missing key yields null.
            T service = key.cast(sServiceMap.get(key));
            // A factory that returns null stores null, so it is called again on the next request.
            if (service == null) {
                service = factory.create();
                sServiceMap.put(key, service);
            }
            return service;
        }
    }
}
