/*
 * Runs an Application's onCreate outside the normal launch order, and lets later code tell whether
 * it is running inside that forced call. callApplicationOnCreate reaches the process's
 * Instrumentation through reflection on ActivityThread and asks it to call onCreate.
 * isFromFakeInstrumentation looks for that method's frame on the current stack. ProxyAppStartup
 * pairs the two: it forces the call from attachBaseContext, then acts in onCreate only when the
 * frame is present.
 */
package com.dorrevik.promotion;

import android.app.Application;
import android.app.Instrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FakeInstrumentation {

    private FakeInstrumentation() {

    }

    public static void callApplicationOnCreate(Application application) {
        // Each reflective failure is printed and swallowed, so onCreate is simply not forced;
        // exceptions not listed in the catches propagate.
        try {
            final Class<?> clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            // currentActivityThread is static, so the receiver argument is ignored and the result
            // is the process's ActivityThread.
            final Object currentActivityThread = method.invoke(clazz);

            Field field = clazz.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            final Instrumentation delegate = (Instrumentation) field.get(currentActivityThread);
            delegate.callApplicationOnCreate(application);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }


    }

    public static boolean isFromFakeInstrumentation() {
        // A fresh Throwable captures the current call stack; a matching frame anywhere in it
        // counts, so code nested any depth below callApplicationOnCreate also gets true.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        for (StackTraceElement element : elements) {
            if (("com.dorrevik.promotion.FakeInstrumentation".equals(element.getClassName())
                    && "callApplicationOnCreate".equals(element.getMethodName()))) {
                return true;
            }
        }
        return false;
    }

}
