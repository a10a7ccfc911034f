/*
 * Maps BoxProvider's public method names to their Method objects so that Box can call a provider
 * by a stored name.
 */
package com.orange.airboxflybox.box;

import com.orange.airboxflybox.provider.BoxProvider;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class BoxProviderMethods {

    private static final Map<String,Method> BOX_METHODS = new HashMap<String, Method>() {
        {
            for (Method method : BoxProvider.class.getMethods()) {
                this.put(method.getName(), method);
            }
        }
    };

    public static void invoke(BoxProvider boxProvider, String method, Object... args) {
        // A null provider or an unknown name does nothing; any exception from the call, such as an
        // argument mismatch, is printed and swallowed.
        try {
            if(boxProvider != null && BOX_METHODS.get(method) != null) {
                BOX_METHODS.get(method).invoke(boxProvider, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
