/*
 * Contract for turning a raw HttpResponse into a JqResponse subtype chosen by the caller.
 */
package com.velnevik.base.network;

import org.apache.http.HttpResponse;

public interface JqResponseHandler {
    
    public <T extends JqResponse> T handleResponse(HttpResponse response) throws Exception;

}
