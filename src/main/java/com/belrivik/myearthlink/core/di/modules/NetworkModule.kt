/*
 * Builds the Koin graph for HTTP access in layers: interceptors stamp or rewrite outgoing
 * requests, OkHttp clients wrap them with timeouts, Retrofit instances bind a client to a base URL
 * and converter, and API interfaces are created from those Retrofits. Every binding is a single,
 * so each object is built lazily on first lookup and then shared. The layers are linked only by
 * named qualifiers (an API finds its Retrofit, which finds its client, which finds its
 * interceptor), so renaming a qualifier means changing both ends. The two consumer interceptors
 * move each request onto the current environment's host and add auth and nonce headers.
 */
package com.belrivik.myearthlink.core.di.modules

import com.belrivik.myearthlink.core.di.env.EnvironmentUtils
import com.belrivik.myearthlink.data.network.api.AuthApi
import com.belrivik.myearthlink.data.network.api.BlockSenderFactorApi
import com.belrivik.myearthlink.data.network.api.ConfigApi
import com.belrivik.myearthlink.data.network.api.ContactApi
import com.belrivik.myearthlink.data.network.api.MailSyncApi
import com.belrivik.myearthlink.data.network.api.MultiFactorApi
import com.belrivik.myearthlink.data.network.api.NetworkApi
import com.belrivik.myearthlink.data.network.api.NewsApi
import com.belrivik.myearthlink.data.network.api.StocksApi
import com.belrivik.myearthlink.data.network.api.WeatherApi
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.util.Globals
import com.belrivik.myearthlink.util.NonceWrapper
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

val networkModule = module {
    // Used only by LoginClient; unlike networkInterceptor it can send the bare environment API
    // key, with no Bearer prefix, when no MFA token is stored.
    single<Interceptor>(named("LoginInterceptor")) {
        Interceptor { chain ->
            var request = chain.request()
            val url = request.url()
            // The nonce is derived from path plus query, so a request to /v1/mail with query a=1
            // yields "/v1/mail?a=1", while one without a query yields just "/v1/mail".
            val reqPath = if (url.encodedQuery() == null) url.encodedPath() else url.encodedPath() + "?" + url.encodedQuery()
            // Read on every request, so an environment switch takes effect even though each
            // Retrofit fixed its base URL when it was built; an unparsable URL makes HttpUrl.get
            // throw here.
            val baseUrl = HttpUrl.get(EnvironmentUtils.consumerApiUrl())
            // Only scheme, host and port are replaced; the path and query still come from the
            // Retrofit base URL and the API method.
            val newUrl = url.newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build()
            // A pending MFA token takes precedence over the plain API key
            val tempToken = PrefsManager.getTempAuthTokenMfa()
            // A null or empty temp token falls back to the API key.
            val authToken = if (tempToken.isNullOrEmpty()) EnvironmentUtils.apiKey() else "Bearer ${PrefsManager.getTempAuthTokenMfa()}"
            // header() replaces any existing value of the same name, so an Authorization or
            // User-Agent set on an API method is overwritten here.
            request = request.newBuilder()
                    .url(newUrl)
                    .header("User-Agent", Globals.sUserAgentString)
                    .header("Authorization", authToken)
                    .header("X-Nonce", NonceWrapper.getNonce(reqPath))
                    .build()
            // Passes the rewritten request on to the next interceptor, the logging one, so any
            // logging shows the final URL and headers.
            chain.proceed(request)
        }
    }

    // Shared by NetworkClient and AuthClient; it always sends a Bearer token, read from
    // AILoginManager at request time rather than when the client is built.
    single<Interceptor>(named("networkInterceptor")) {
        Interceptor { chain ->
            var request = chain.request()
            val url = request.url()
            val reqPath = if (url.encodedQuery() == null) url.encodedPath() else url.encodedPath() + "?" + url.encodedQuery()
            val baseUrl = HttpUrl.get(EnvironmentUtils.consumerApiUrl())
            val newUrl = url.newBuilder()
                    .scheme(baseUrl.scheme())
                    .host(baseUrl.host())
                    .port(baseUrl.port())
                    .build()
            request = request.newBuilder()
                    .url(newUrl)
                    .header("User-Agent", Globals.sUserAgentString)
                    .header("Authorization", "Bearer ${AILoginManager.getConsumerAuthToken()}")
                    .header("X-Nonce", com.belrivik.myearthlink.util.NonceWrapper.getNonce(reqPath))
                    .build()
            chain.proceed(request)
        }
    }

    // Adds only the User-Agent header; the host, auth and nonce are left as the request had them.
    single<Interceptor>(named("ConfigInterceptor")) {
        Interceptor { chain ->
            val originalRequest = chain.request()
            val newRequest = originalRequest.newBuilder()
                    .header("User-Agent", Globals.sUserAgentString)
                    .build()
            chain.proceed(newRequest)
        }
    }

    // One instance is shared by all five clients, so raising the level here affects every client;
    // at Level.NONE it writes nothing.
    single<HttpLoggingInterceptor> { HttpLoggingInterceptor().apply{ level = HttpLoggingInterceptor.Level.NONE } }

    // No write timeout is set, so OkHttp's default applies; the read timeout is half that of
    // AuthClient.
    single<OkHttpClient>(named("NetworkClient")) {
        OkHttpClient.Builder()
                .addInterceptor((get(named("networkInterceptor"))))
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    single<OkHttpClient>(named("ConfigClient")) {
        OkHttpClient.Builder()
                .addInterceptor((get(named("ConfigInterceptor"))))
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    // Same interceptor as NetworkClient but with longer timeouts; it backs the Auth, MultiFactor
    // and BlockSenderFactor Retrofits.
    single<OkHttpClient>(named("AuthClient")) {
        OkHttpClient.Builder()
                .addInterceptor((get(named("networkInterceptor"))))
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    // Differs from AuthClient only in its interceptor.
    single<OkHttpClient>(named("LoginClient")) {
        OkHttpClient.Builder()
                .addInterceptor((get(named("LoginInterceptor"))))
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    // Has no header interceptor, so the external hosts it serves receive requests unchanged, with
    // no auth, nonce or app User-Agent.
    single<OkHttpClient>(named("BasicClient")) {
        OkHttpClient.Builder()
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
    }

    // The scalars converter hands responses to ConfigApi as raw strings or primitives, not parsed
    // JSON.
    single<Retrofit>(named("ConfigRetrofit")) {
        Retrofit.Builder()
                .baseUrl("https://portal.mailportal.example")
                .client(get(named("ConfigClient")))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
    }

    // This base URL is captured once; the request's host is still replaced per call by
    // networkInterceptor.
    single<Retrofit>(named("networkRetrofit")) {
        Retrofit.Builder()
                .baseUrl(EnvironmentUtils.consumerApiUrl())
                .client(get(named("NetworkClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    single<Retrofit>(named("AuthRetrofit")) {
        Retrofit.Builder()
                .baseUrl(EnvironmentUtils.consumerApiUrl())
                .client(get(named("AuthClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    single<Retrofit>(named("LoginRetrofit")) {
        Retrofit.Builder()
                .baseUrl(EnvironmentUtils.consumerApiUrl())
                .client(get(named("LoginClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    single<Retrofit>(named("WeatherRetrofit")) {
        Retrofit.Builder()
                .baseUrl("https://api.weather.com/")
                .client(get(named("BasicClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    // Uses the scalars converter, so StocksApi receives response bodies as plain text and parses
    // them itself.
    single<Retrofit>(named("StocksRetrofit")) {
        Retrofit.Builder()
                .baseUrl("https://custom.factsetdigitalsolutions.com/custom/earthlink-xml/")
                .client(get(named("BasicClient")))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
    }

    // Configured the same way as AuthRetrofit, but kept as a separate instance under its own name.
    single<Retrofit>(named("MultiFactorRetrofit")) {
        Retrofit.Builder()
                .baseUrl(EnvironmentUtils.consumerApiUrl())
                .client(get(named("AuthClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    single<Retrofit>(named("BlockSenderFactorRetrofit")) {
        Retrofit.Builder()
                .baseUrl(EnvironmentUtils.consumerApiUrl())
                .client(get(named("AuthClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }

    // Two AuthApi bindings are told apart only by qualifier, so injecting AuthApi without a name
    // finds neither; LoginApi goes through the MFA or API-key interceptor, and AuthApi through the
    // consumer-token one.
    single<AuthApi>(named("LoginApi")) { get<Retrofit>(named("LoginRetrofit")).create(AuthApi::class.java) }
    single<AuthApi>(named("AuthApi")) { get<Retrofit>(named("AuthRetrofit")).create(AuthApi::class.java) }

    // NetworkApi, ContactApi and MailSyncApi are unnamed and all share networkRetrofit and its
    // consumer-token client.
    single<NetworkApi> { get<Retrofit>(named("networkRetrofit")).create(NetworkApi::class.java) }
    single<ContactApi> { get<Retrofit>(named("networkRetrofit")).create(ContactApi::class.java) }
    single<ConfigApi> { get<Retrofit>(named("ConfigRetrofit")).create(ConfigApi::class.java) }
    single<WeatherApi> { get<Retrofit>(named("WeatherRetrofit")).create(WeatherApi::class.java) }
    single<StocksApi> { get<Retrofit>(named("StocksRetrofit")).create(StocksApi::class.java) }
    single<MultiFactorApi> { get<Retrofit>(named("MultiFactorRetrofit")).create(MultiFactorApi::class.java) }
    single<BlockSenderFactorApi> { get<Retrofit>(named("BlockSenderFactorRetrofit")).create(BlockSenderFactorApi::class.java) }

    // Declared after the API bindings, which does not matter, because Koin resolves definitions
    // only when they are requested.
    single<Retrofit>(named("NewsRetrofit")) {
        Retrofit.Builder()
                .baseUrl("https://files.mailportal.example/api/")
                .client(get(named("BasicClient")))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
    single<NewsApi> { get<Retrofit>(named("NewsRetrofit")).create(NewsApi::class.java) }

    single<MailSyncApi> { get<Retrofit>(named("networkRetrofit")).create(MailSyncApi::class.java) }
}
