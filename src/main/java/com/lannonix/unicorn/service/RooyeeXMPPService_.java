/*
 * Concrete subclass that the service's intent helpers target. It adds no service behaviour; it
 * only offers a builder whose intents address this class.
 */
package com.lannonix.unicorn.service;

import android.content.Context;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RooyeeXMPPService_ extends RooyeeXMPPService {

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, RooyeeXMPPService_.class);
        }

    }

}
