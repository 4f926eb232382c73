/*
 * The state shared by fireEvent, register and unregister is guarded by the bus's own lock: the
 * registered receivers with their handler methods, the per-object marks, and the bounded list of
 * recent numbered events. Each of these methods decides under the lock which handler calls to
 * make, collecting receiver-method-arguments triples. deliver then runs the calls after the lock
 * is released.
 */
package com.dravitro.louxia.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravitro.louxia.eventbus.ann.OnEvent;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared event bus (take it from IocContainer). fireEvent calls every registered
 * {@code @OnEvent(name)} method with the arguments as its parameters; a handler whose parameters
 * do not fit the arguments is skipped and logged. ui = true handlers run on the main thread.
 *
 * onBefore: every event gets a sequence number and the last MAX_PENDING events are kept. Each
 * receiver has a mark, the sequence number up to which it is done: set when the object is created
 * (EventInjectUtil.watchCreation sees every activity and fragment), at every registration and at
 * unregistration. On registration a receiver gets the kept events numbered above its mark, i.e.
 * those fired after its creation or its last unregistration while it was not registered; each at
 * most once, and never one fired before the receiver existed. A receiver whose creation was not
 * seen gets no earlier events at its first registration.
 */
public class EventBus {
    private static final String TAG = "EventBus";
    /**
     * With 50 kept, the 51st event drops the first, so a receiver with mark 0 that registers at
     * that point is offered events 2 to 51 only.
     */
    private static final int MAX_PENDING = 50;

    private final Map<Object, List<Method>> registered = new IdentityHashMap<Object, List<Method>>();
    /**
     * A WeakHashMap compares keys with equals and hashCode and drops a mark once its object is
     * collected, so marks do not keep finished screens alive.
     */
    private final Map<Object, Long> marks = new WeakHashMap<Object, Long>();
    private final LinkedList<Event> pending = new LinkedList<Event>();
    private long seq;

    public void fireEvent(String name, Object... args) {
        List<Object[]> calls = new ArrayList<Object[]>();
        synchronized (this) {
            // seq starts at 0, so the first event is numbered 1 and a mark of 0 covers every kept
            // event.
            pending.add(new Event(++seq, name, args));
            if (pending.size() > MAX_PENDING) pending.removeFirst();
            for (Map.Entry<Object, List<Method>> entry : registered.entrySet()) {
                collect(calls, entry.getKey(), entry.getValue(), name, args, false);
            }
        }
        // Handlers run after the lock is released, so a slow handler does not block other threads
        // that fire or register in the meantime.
        deliver(calls);
    }

    /** Marks a new object: events fired before this moment are never delivered to it. */
    synchronized void created(Object object) {
        if (!marks.containsKey(object)) marks.put(object, seq);
    }

    void register(Object receiver, List<Method> handlers) {
        List<Object[]> calls = new ArrayList<Object[]>();
        synchronized (this) {
            // Already registered: it has had every event since its mark directly.
            boolean again = registered.put(receiver, handlers) != null;
            Long mark = marks.put(receiver, seq);
            // Replay needs both a previous mark and a receiver that was not already registered.
            // The mark has just been moved to seq, so a second register right after this one
            // replays nothing.
            if (mark != null && !again) {
                for (Event event : pending) {
                    if (event.seq > mark) collect(calls, receiver, handlers, event.name, event.args, true);
                }
            }
        }
        deliver(calls);
    }

    synchronized void unregister(Object receiver) {
        registered.remove(receiver);
        marks.put(receiver, seq);
    }

    private static void collect(List<Object[]> calls, Object receiver, List<Method> handlers, String name,
                                Object[] args, boolean before) {
        for (Method method : handlers) {
            OnEvent onEvent = method.getAnnotation(OnEvent.class);
            // The onBefore filter applies only to replay; live events reach every handler whose
            // name matches.
            if (onEvent.name().equals(name) && (!before || onEvent.onBefore())) {
                calls.add(new Object[]{receiver, method, args});
            }
        }
    }

    private static void deliver(List<Object[]> calls) {
        for (Object[] call : calls) {
            final Object receiver = call[0];
            final Method method = (Method) call[1];
            final Object[] args = (Object[]) call[2];
            if (!fits(method.getParameterTypes(), args)) {
                Log.w(TAG, "skipped " + method + ": arguments do not fit");
            } else if (method.getAnnotation(OnEvent.class).ui() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        invoke(receiver, method, args);
                    }
                });
            } else {
                invoke(receiver, method, args);
            }
        }
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) return false;
        for (int i = 0; i < types.length; i++) {
            // A null argument fits any non-primitive parameter. Example: a handler taking (int,
            // String) fits args (5, null), since Integer.class accepts 5, but not (null, "x"),
            // since an int cannot take null.
            if (args[i] == null ? types[i].isPrimitive() : !boxed(types[i]).isInstance(args[i])) return false;
        }
        return true;
    }

    /** The wrapper class of a primitive type (the class of an element read from a new array of it). */
    private static Class<?> boxed(Class<?> type) {
        // Example: int gives a new int[1], whose element 0 reads back as an Integer, so the result
        // is Integer.class.
        return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
    }

    private static void invoke(Object receiver, Method method, Object[] args) {
        try {
            method.invoke(receiver, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // For a handler invoked directly, its exception propagates to the caller of fireEvent
            // or register, and the later calls in the same list are not made.
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static class Event {
        final long seq;
        final String name;
        final Object[] args;

        Event(long seq, String name, Object[] args) {
            this.seq = seq;
            this.name = name;
            this.args = args;
        }
    }
}
