/*
 * Keeps a static reference to the Application once onCreate runs and registers a
 * DDShareHandlerFactory with ServiceLocator; getContext returns null before onCreate.
 */
package com.talmebex.driver;

import android.app.Application;
import android.content.Context;

import unnamed.DDShareHandlerFactory;
import unnamed.ServiceLocator;

/**
 * The app's Application: keeps the app context for the parts that have no activity at hand.
 */
public class DriverApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the registration, so getContext is non-null from this point on.
        context = this;
        ServiceLocator.register(DDShareHandlerFactory.class, new DDShareHandlerFactory());
    }
}
