package com.quatelin.payment.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// This class allows components to connecte to SmartCardReader service
public class SmartCardReaderConnection implements ServiceConnection {
    private SmartCardReader smartCardReader;

    public boolean isBound() {
        return smartCardReader != null;
    }

    public SmartCardReader getSmartCardReader() {
        return smartCardReader;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // We've bound to the SmartCardReader service, cast the IBinder and get the service instance
        SmartCardReader.LocalBinder binder = (SmartCardReader.LocalBinder) service;
        // The cast works only for an in-process service that returns LocalBinder.
        smartCardReader = binder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Called on unexpected loss of the service, not on unbind. isBound() then returns false.
        smartCardReader = null;
    }
}
