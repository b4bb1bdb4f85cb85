/*
 * Maps an HTTP response to an instance of the configured JqResponseBinary subtype in two steps.
 * onPreHandleResponse yields the text-parsed result or null, then handleResponse creates an
 * instance when needed and attaches the entity's content stream without reading it, so the caller
 * consumes and closes that stream.
 */
package com.velnevik.base.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

/**
 * A text handler, JSON by default, parses the body of any status but 200 or 206. For those two
 * the body is the binary data: its stream and length are attached to the result.
 */
public class JqResponseBinaryHandler implements JqResponseHandler {

    private Class<? extends JqResponseBinary> clazz;
    private JqResponseTextHandler textHandler;
    
    public JqResponseBinaryHandler(Class<? extends JqResponseBinary> type) {
        // The JSON handler is built for the same type, so error bodies parse into that binary type
        // too.
        this(type, new JqResponseJsonHandler(type));
    }
    
    public JqResponseBinaryHandler(
            Class<? extends JqResponseBinary> type, 
            JqResponseTextHandler textHandler) {
        this.clazz = type;
        this.textHandler = textHandler;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T extends JqResponse> T handleResponse(HttpResponse httpResponse)
            throws ClientProtocolException, IOException, Exception {
        JqResponseBinary result = onPreHandleResponse(httpResponse);
        // Example: a 404 yields the text-parsed object, or null when no text handler was set; a
        // 206 yields a new instance with its stream and length.
        int respCode = httpResponse.getStatusLine().getStatusCode();
        
        if ((HttpStatus.SC_OK == respCode || HttpStatus.SC_PARTIAL_CONTENT == respCode)) {
            if (result == null) {
                // newInstance needs an accessible no-argument constructor and throws otherwise;
                // inside JqRequestAgent that becomes ERROR_CODE_PARSER_RESULT.
                result = this.clazz.newInstance();
            }
            
            HttpEntity httpEntity = httpResponse.getEntity();
            result.stream = httpEntity.getContent();
            // HttpEntity reports a negative length when the size is unknown, as with chunked
            // transfer.
            result.contentLength = httpEntity.getContentLength();
        }
        
        return (T) result;
    }
    
    @SuppressWarnings("unchecked")
    protected <T extends JqResponseBinary> T onPreHandleResponse(HttpResponse httpResponse)
            throws Exception {
        int respCode = httpResponse.getStatusLine().getStatusCode();
        return (textHandler != null && HttpStatus.SC_OK != respCode && HttpStatus.SC_PARTIAL_CONTENT != respCode)
                ? (T)textHandler.handleResponse(httpResponse) : null;
    }

}
