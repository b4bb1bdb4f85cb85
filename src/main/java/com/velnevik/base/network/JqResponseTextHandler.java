/*
 * Base for handlers that read the whole response body as a string and leave turning it into a
 * JqResponse to a subclass's parserText. handleResponse chains onGetRawText and parserText.
 * Subclasses can change the fallback charset through getResponseEncoding and read the target class
 * through getResultType.
 */
package com.velnevik.base.network;

import android.text.TextUtils;

import com.velnevik.base.network.xmas.JqXmasResponseTextHandler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public abstract class JqResponseTextHandler implements JqResponseHandler {
    protected final Logger logger = Logger.getLogger(JqXmasResponseTextHandler.class);
    
    private Class<? extends JqResponse> resultType;    
    
    public JqResponseTextHandler(Class<? extends JqResponse> resultType) {
        this.resultType = resultType;
    }
     
    protected Class<? extends JqResponse> getResultType() {
        return resultType;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T extends JqResponse> T handleResponse(HttpResponse response)
            throws Exception {
        
        return parserText(onGetRawText(response));
    }
    
    protected abstract <T extends JqResponse> T parserText(String text);
    
    /**
     * A missing entity gives an empty string rather than null, so parserText always receives a
     * non-null text.
     */
    protected String onGetRawText(HttpResponse response) throws IOException {
        StringBuffer buffer = new StringBuffer();
        
        HttpEntity httpEntity = response.getEntity();
        if (httpEntity != null) {
            if (!TextUtils.isEmpty(getResponseEncoding())) {
                // The encoding is passed as EntityUtils' default, used only when the Content-Type
                // declares no charset; an empty or null encoding leaves the choice to the
                // library's own default.
                buffer.append(EntityUtils.toString(httpEntity, getResponseEncoding()));
            } else {
                buffer.append(EntityUtils.toString(httpEntity));
            }
            
            // Releases the entity once it has been fully read into the string.
            httpEntity.consumeContent();
        }
        
        return buffer.toString();
    }
    
    protected String getResponseEncoding() {
        return HTTP.UTF_8;
    }
    
}
