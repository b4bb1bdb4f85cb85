/*
 * Guice module that builds the application's shared services through @Provides methods; configure
 * adds no bindings. Every provider is marked @Singleton, so each service is built once per
 * injector. The network chain runs from SimpleCookieJar to OkHttpClient, then to Retrofit with a
 * date-aware Gson, then to the RestfulApi proxy and finally to RestfulApiManager, so all REST
 * calls share one client and one cookie jar. The ImageLoader takes its disk cache location from
 * RyDirectory and its downloader from RooyeeImageDownloader, which is built from the XMPP-side
 * managers. The storage and database providers wrap the injected Context.
 */
package com.lannonix.unicorn.guice;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.lannonix.unicorn.helper.RooyeeImageDownloader;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.rest.RestfulApi;
import com.lannonix.unicorn.rest.RestfulApiManager;
import com.lannonix.unicorn.rest.SimpleCookieJar;
import com.lannonix.unicorn.storage.impl.RyDirectoryImpl;
import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyDirectory;
import com.lannonix.unicorn.xmpp.impl.RySQLiteDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyChat;
import com.lannonix.unicorn.xmpp.interfaces.RyConnection;
import com.lannonix.unicorn.xmpp.interfaces.RyDatabaseHelper;
import com.lannonix.unicorn.xmpp.interfaces.RyDiscussionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyFileSessionManager;
import com.lannonix.unicorn.xmpp.interfaces.RyJidProperty;
import com.lannonix.unicorn.xmpp.interfaces.RyRTPManager;
import com.lannonix.unicorn.xmpp.interfaces.RyVCardManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Qualifier;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApplicationModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    public RyConfiguration provideConfiguration(Context context) {
        RyLog.i("create RyConfiguration");
        return new RySharePreferencesConfiguration(context);
    }

    @Provides
    @Singleton
    RyDatabaseHelper provideDatabase(Context context) {
        RyLog.i("create RyDatabaseHelper");
        return new RySQLiteDatabaseHelper(context);
    }

    @Provides
    @Singleton
    RyDirectory provideDirectory(Context context) {
        RyLog.i("create RyDirectory");
        return new RyDirectoryImpl(context);
    }

    @Provides
    @Singleton
    public EventBus provideEventBus() {
        RyLog.i("create EventBus");
        // Returns the library's default bus, so code that gets the bus by injection and code that
        // calls EventBus.getDefault() share the same events.
        return EventBus.getDefault();
    }

    @Provides
    @Singleton
    protected RestfulApiManager providesApiManager(RestfulApi api) {
        return new RestfulApiManager(api);
    }

    @Provides
    @Singleton
    protected RestfulApi providesNewsApi(Retrofit retrofit) {
        // Retrofit builds a RestfulApi implementation whose methods become HTTP calls through the
        // client, converter and call adapter set up below.
        return retrofit.create(RestfulApi.class);
    }

    @Provides
    @Singleton
    protected Retrofit providesRetrofit(OkHttpClient httpClient) {
        // 'T' and 'Z' are quoted literals, so the trailing Z is matched as text, not read as a UTC
        // offset; the format itself runs in UTC, which that Z stands for, so a date keeps its instant
        // whatever the device's zone. It is built per call, so requests on different threads share
        // no formatter state. Lenient mode also accepts JSON that strict parsing would reject.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                    private SimpleDateFormat utcFormat() {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        return format;
                    }

                    // nullSafe() below wraps this adapter, so a null Date is written as JSON null
                    // and never reaches format.
                    @Override
                    public void write(JsonWriter out, Date date) throws IOException {
                        out.value(utcFormat().format(date));
                    }

                    // A JSON null reads back as null through nullSafe(). A string that does not
                    // match the pattern becomes JsonSyntaxException, Gson's error for malformed
                    // input, instead of a checked ParseException.
                    @Override
                    public Date read(JsonReader in) throws IOException {
                        try {
                            return utcFormat().parse(in.nextString());
                        } catch (ParseException e) {
                            throw new JsonSyntaxException(e);
                        }
                    }
                }.nullSafe())
                .setLenient()
                .create();
        // Relative paths in RestfulApi resolve against this base URL. The RxJava adapter lets
        // interface methods return RxJava types, and the Gson converter applies the Date adapter
        // above to request and response bodies.
        return new Retrofit.Builder()
                .baseUrl("http://www.baidu.com")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build();
    }

    @Provides
    @Singleton
    protected OkHttpClient providesHttpClient(SimpleCookieJar simpleCookieJar) {
        // BODY level logs the request and response lines, the headers and the full bodies of every
        // call made through this client.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Reads also time out at 60 000 ms; writes allow 60 * 10 * 1000 = 600 000 ms, which is ten
        // minutes. The singleton cookie jar is shared by every request from this client.
        return new OkHttpClient.Builder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)  //连接超时，60s
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 10 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(logging)
                .cookieJar(simpleCookieJar)
                .build();
    }

    @Provides
    @Singleton
    protected SimpleCookieJar providesSimpleCookieJar() {
        // One instance per injector, handed to the OkHttpClient provider above.
        return new SimpleCookieJar();
    }

    @Provides
    @Singleton
    public ImageLoader provideImageLoader(final Context context,final RyDirectory directory,final RooyeeImageDownloader rooyeeImageDownloader) {
        RyLog.i("create ImageLoader");
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.memoryCacheExtraOptions(480, 800); // max width, max height，即保存的每个缓存文件的最大长宽
        // Three loader threads; with LIFO the most recently queued image task is processed first.
        builder.threadPoolSize(3);
        builder.threadPriority(4);
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Keeps only one decoded size per image URI in the memory cache.
        builder.denyCacheImageMultipleSizesInMemory();
        // For example, a 256 MB heap limit gives 32 MB for the LRU memory cache below.
        int maxChache = (int) (Runtime.getRuntime().maxMemory() / 8);//获取系统分配给每个应用程序的最大内存，缓存大小默认为应用程序最大可用内存的1/8
        builder.memoryCache(new LruMemoryCache(maxChache));
        builder.memoryCacheSize(maxChache);
        builder.memoryCacheSizePercentage(13);
        // Disk cache goes to RyDirectory's cache directory and falls back to the Context cache
        // directory when that returns null.
        if (directory.getCacheDir() != null) {
            builder.diskCache(new UnlimitedDiskCache(directory.getCacheDir()));
        } else {
            builder.diskCache(new UnlimitedDiskCache(context.getCacheDir()));
        }
        builder.diskCacheSize(100 * 1024 * 1024);//图片缓存的大小100M
        builder.diskCacheFileCount(500);
        // Cache file names are derived from the hash code of the image URI.
        builder.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
        builder.imageDownloader(rooyeeImageDownloader);
        // false turns off the decoder's logging.
        builder.imageDecoder(new BaseImageDecoder(false));
        builder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
        // init configures the process-wide ImageLoader singleton, and that same instance is
        // returned, so code that calls ImageLoader.getInstance() directly relies on this provider
        // having run first.
        ImageLoader.getInstance().init(builder.build());
        return ImageLoader.getInstance();
    }

    @Provides
    @Singleton
    public RooyeeImageDownloader provideRooyeeImageDownloader(Context context,
                                                              RyConnection connection,
                                                              RyFileSessionManager fileSessionManager,
                                                              RyChat chat,
                                                              RyVCardManager vCardManager,
                                                              RyJidProperty property,
                                                              RyRTPManager rtpManager,
                                                              RyDiscussionManager discussion) {
        // The arguments go in a different order from the parameters: discussion comes before
        // property and rtpManager.
        return new RooyeeImageDownloader(context, connection, fileSessionManager, chat,vCardManager,discussion, property,rtpManager);
    }

    @Documented
    @Qualifier
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ForApplication {
    }
}
