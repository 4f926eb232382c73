/*
 * Fills annotated fields by reflection. inject walks the target's class upward and fills each
 * @InjectView field with a view found under the root that findView picks for the target's kind. It
 * fills each @Inject field with the container's shared instance. setClick resolves the named click
 * method once and invokes it reflectively on each click. A missing view or click method fails
 * during inject rather than on first use.
 */
package com.dravitro.louxia.ioc;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravitro.louxia.ioc.annotation.Inject;
import com.dravitro.louxia.ioc.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the annotated fields of an Activity, a support Fragment (views from getView()) or a
 * ContentView, including fields declared in its own superclasses. Call it after the content view
 * exists. @InjectView(id, click) binds a view and its click method (one View parameter, any
 * visibility); @Inject takes the shared instance of the field's type from IocContainer.
 */
public class InjectUtil {

	public static void inject(Object target) {
		// Subclass fields are handled first. The walk stops at the first android.* or java.*
		// class, so framework fields are never scanned.
		for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					// For a Fragment whose view is not yet created this is null, so the exception
					// below fires.
					View view = findView(target, injectView.id());
					if (view == null) {
						throw new ViewException("no view " + injectView.id() + " for field " + c.getName() + "." + field.getName());
					}
					set(target, field, view);
					// An empty click name means no listener is set.
					if (injectView.click().length() > 0) {
						setClick(target, view, injectView.click());
					}
				} else if (field.isAnnotationPresent(Inject.class)) {
					set(target, field, IocContainer.getShare().get(field.getType()));
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}

	private static View findView(Object target, int id) {
		// ContentView is tested first, so a target that is also an Activity uses its own content
		// view.
		if (target instanceof ContentView) {
			return ((ContentView) target).getContentView().findViewById(id);
		}
		if (target instanceof Activity) {
			return ((Activity) target).findViewById(id);
		}
		if (target instanceof Fragment) {
			View root = ((Fragment) target).getView();
			return root == null ? null : root.findViewById(id);
		}
		throw new IllegalArgumentException("cannot inject views into " + target.getClass().getName());
	}

	private static void set(Object target, Field field, Object value) {
		try {
			// Lets private fields be written.
			field.setAccessible(true);
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setClick(final Object target, View view, String name) {
		// The method is resolved now, not on each click, so a wrong name fails during inject.
		final Method method = findClickMethod(target.getClass(), name);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					method.invoke(target, v);
				} catch (InvocationTargetException e) {
					// The handler's own exception is rethrown from onClick, not the reflective
					// wrapper.
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) throw (RuntimeException) cause;
					if (cause instanceof Error) throw (Error) cause;
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	private static Method findClickMethod(Class<?> c, String name) {
		// The search runs from the target's class upward, so a subclass method with the same name
		// and a View parameter wins over an inherited one.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method method = k.getDeclaredMethod(name, View.class);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new RuntimeException("no method " + name + "(View) in " + c.getName());
	}
}
