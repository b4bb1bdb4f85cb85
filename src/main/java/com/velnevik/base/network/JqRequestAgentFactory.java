/*
 * Builds JqRequestAgent instances: plain agents for HTTP and anonymous subclasses for HTTPS that
 * override onCreateHttpConnector. Because that method runs on every sendRequest, each request gets
 * a fresh connector built from the values captured here. That connector is either a flag-only one
 * or one given a keystore file or stream together with its password. Variants without a callback
 * report nothing until setJqRequestCallback is called.
 */
package com.velnevik.base.network;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

public class JqRequestAgentFactory {
    
    public static JqRequestAgent getHttpRequestAgent(Context context) {
        return new JqRequestAgent(context);
    }
    
    public static JqRequestAgent getHttpRequestAgent(Context context, JqRequestCallback callback) {
        return new JqRequestAgent(context, callback);
    }
    
    public static JqRequestAgent getHttpsRequestAgent(Context context) {
        return new JqRequestAgent(context) {
            @Override
            protected JqHttpConnector onCreateHttpConnector() throws Exception {
                // A failure to build the connector surfaces through the callback as
                // ERROR_CODE_EXCEPTION, not from this factory.
                return new JqHttpConnector(true);
            }
        };
    }
    
    public static JqRequestAgent getHttpsRequestAgent(Context context, JqRequestCallback callback) {
        return new JqRequestAgent(context, callback) {
            @Override
            protected JqHttpConnector onCreateHttpConnector() throws Exception {
                return new JqHttpConnector(true);
            }
        };
    }
    
    public static JqRequestAgent getHttpsRequestAgent(final Context context, final File keyStoreFile, final char[] password) {
        return new JqRequestAgent(context) {
            @Override
            protected JqHttpConnector onCreateHttpConnector() throws Exception {
                // The file and password array are captured by reference, so changing the array
                // later affects every following request.
                return new JqHttpConnector(keyStoreFile, password);
            }
        };
    }
    
    public static JqRequestAgent getHttpsRequestAgent(Context context, JqRequestCallback callback, final File keyStoreFile, final char[] password) {
        return new JqRequestAgent(context, callback) {
            @Override
            protected JqHttpConnector onCreateHttpConnector() throws Exception {
                return new JqHttpConnector(keyStoreFile, password);
            }
        };
    }
    
    public static JqRequestAgent getHttpsRequestAgent(final Context context, final InputStream is, final char[] password) {
        return new JqRequestAgent(context) {
            @Override
            protected JqHttpConnector onCreateHttpConnector() throws Exception {
                // The same stream and password array are captured once and passed to the connector
                // of every request this agent sends.
                return new JqHttpConnector(is, password);
            }
        };
    }
    
    public static JqRequestAgent getHttpsRequestAgent(Context context, JqRequestCallback callback, final InputStream is, final char[] password) {
        return new JqRequestAgent(context, callback) {
            @Override
            protected JqHttpConnector onCreateHttpConnector() throws Exception {
                return new JqHttpConnector(is, password);
            }
        };
    }

}
