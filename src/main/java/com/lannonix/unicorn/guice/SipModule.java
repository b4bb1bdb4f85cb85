/*
 * Guice module that exposes the SIP Engine and three of its services as singletons. The Engine
 * comes from Engine.getInstance(). Each service provider takes the Engine as a parameter, which
 * makes the injector create it first, but returns its service from Engine's static accessors
 * rather than from that parameter.
 */
package com.lannonix.unicorn.guice;

import android.content.Context;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.lannonix.unicorn.logs.RyLog;

import javax.inject.Singleton;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnHistoryService;
import org.fenvavia.ngn.services.INgnSipService;

public class SipModule extends AbstractModule {
	@Override
	protected void configure() {
	}

	@Provides
	@Singleton
	Engine provideEngine(final Context context) {
		RyLog.i("create Engine");
		return Engine.getInstance();
	}

	@Provides
	@Singleton
	INgnConfigurationService provideConfigurationService(final Engine engine) {
		RyLog.i("create INgnConfigurationService");
		return Engine.getConfigurationService();
	}

	@Provides
	@Singleton
	INgnSipService provideSipService(final Engine engine) {
		RyLog.i("create INgnSipService");
		return Engine.getSipService();
	}

	@Provides
	@Singleton
	INgnHistoryService provideHistory(final Engine engine) {
		RyLog.i("create INgnSipService");
		return Engine.getHistoryService();
	}
}
