/*
 * Looks up an optional initializer class by name at runtime and, only when it exists and
 * implements ApplicationAwareFunction, creates it with its no-argument constructor and runs it
 * with the application.
 */
package com.vellenex.visonicalerts.utils;

import com.vellenex.visonicalerts.ui.VellenexApplication;

public class InitializationContext {

    // Runs the optional initializer class when it is present in the build.
    public static void init(VellenexApplication application) {
        try {

            Class<ApplicationAwareFunction> appAwareFunct = ApplicationAwareFunction.class;

            // A missing class, or one that cannot be instantiated or accessed, is ignored and
            // startup continues; a class that does not implement the interface is skipped
            // silently.
            Class<?> aClass = Class.forName("com.vellenex.visonicalerts.utils.TSTTAppInitializer");
            if(appAwareFunct.isAssignableFrom(aClass)) {
                ApplicationAwareFunction instance = (ApplicationAwareFunction) aClass.newInstance();
                instance.execute(application);
            }
        } catch (ClassNotFoundException e) {

        } catch (InstantiationException e) {

        } catch (IllegalAccessException e) {

        }
    }

}
