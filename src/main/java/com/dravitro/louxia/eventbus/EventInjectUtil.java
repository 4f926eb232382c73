/*
 * Finds a receiver's handler methods by reflection and hands them to the bus shared through
 * IocContainer. It also reports object creation so the bus can set each object's first mark.
 * watchCreation must run before the screens it should cover are created; objects created earlier
 * get no mark and therefore no replay at their first inject.
 */
package com.dravitro.louxia.eventbus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.dravitro.louxia.eventbus.ann.OnEvent;
import com.dravitro.louxia.ioc.IocContainer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers a receiver's {@code @OnEvent} methods (any visibility, own and inherited) with the
 * shared EventBus (inject, in onResume) and removes them (unInject, in onPause). inject also
 * delivers the onBefore events the receiver missed (see EventBus).
 */
public class EventInjectUtil {

    public static void inject(Object receiver) {
        List<Method> handlers = new ArrayList<Method>();
        Set<String> seen = new HashSet<String>();
        // Walks up from the runtime class and stops at the first class whose name starts with
        // android. or java. This also cuts off support-library classes, whose names begin with
        // android.
        for (Class<?> c = receiver.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // An overriding method hides the one it overrides.
                if (method.isAnnotationPresent(OnEvent.class)
                        && seen.add(method.getName() + Arrays.toString(method.getParameterTypes()))) {
                    // Needed so that private and package-private handlers can be invoked.
                    method.setAccessible(true);
                    handlers.add(method);
                }
            }
        }
        // Calling inject again while registered replaces the handler list without replaying
        // anything.
        bus().register(receiver, handlers);
    }

    public static void unInject(Object receiver) {
        bus().unregister(receiver);
    }

    /** Reports every activity and (support) fragment of app to the bus when it is created. */
    public static void watchCreation(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                bus().created(activity);
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context context) {
                                    bus().created(f);
                                }
                            }, true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }

    private static EventBus bus() {
        // Looked up on every call rather than cached.
        return IocContainer.getShare().get(EventBus.class);
    }
}
