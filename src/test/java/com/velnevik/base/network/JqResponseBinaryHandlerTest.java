/*
 * Checks, under Robolectric, that JqResponseBinaryHandler turns a 200 response into a
 * JqResponseBinary whose stream yields the entity's bytes unchanged.
 */
package com.velnevik.base.network;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class JqResponseBinaryHandlerTest {

    /** A download answered with 200 hands its whole body over as the binary stream. */
    @Test
    public void okResponseDeliversTheBodyAsTheStream() throws Exception {
        byte[] file = "%PDF-1.4 file body".getBytes("UTF-8");
        HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
        // The entity wraps an in-memory stream and states its exact length of 18 bytes, the whole
        // UTF-8 body.
        response.setEntity(new InputStreamEntity(new ByteArrayInputStream(file), file.length));

        JqResponseBinary result = new JqResponseBinaryHandler(JqResponseBinary.class).handleResponse(response);
        // Okio reads the stream to its end and decodes it as UTF-8, so equal text means no byte
        // was dropped or added.
        assertEquals("%PDF-1.4 file body", Okio.buffer(Okio.source(result.stream)).readUtf8());
    }
}
