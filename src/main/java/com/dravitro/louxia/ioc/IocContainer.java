/*
 * Lazily filled singleton registry keyed by class. get is synchronized, so two threads asking for
 * one class at once still share a single instance.
 */
package com.dravitro.louxia.ioc;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide container of shared instances: one instance per class, made on first request
 * with the class's no-argument constructor.
 */
public class IocContainer {
	private static final IocContainer share = new IocContainer();
	private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	public static IocContainer getShare() {
		return share;
	}

	public synchronized <T> T get(Class<T> c) {
		Object o = instances.get(c);
		if (o == null) {
			try {
				// A missing no-argument constructor, or any failure inside the constructor, is
				// rethrown unchecked with the class name.
				o = c.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create " + c.getName(), e);
			}
			instances.put(c, o);
		}
		return c.cast(o);
	}
}
