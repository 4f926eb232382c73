/*
 * Start-up hook that hands the Application to the event-bus injector. Screens created before this
 * call go unseen.
 */
package com.dravitro.louxia.ioc;

import android.app.Application;

import com.dravitro.louxia.eventbus.EventInjectUtil;

/**
 * Start-up of the injection framework, called once from Application.onCreate.
 */
public class Ioc {

	/**
	 * Lets the shared event bus see when each activity and fragment of this application is
	 * created (needed for events fired before a receiver first registers).
	 */
	public static void initApplication(Application app) {
		EventInjectUtil.watchCreation(app);
	}
}
