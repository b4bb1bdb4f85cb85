/*
 * Retrofit converter factory that keeps a text/plain media type constant.
 */
package com.lannonix.unicorn.rest;

import okhttp3.MediaType;

import retrofit2.Converter;

class ToStringConverterFactory extends Converter.Factory {
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain");
}
