/*
 * Registers the repository layer with Koin, binding each repository or manager interface to its
 * implementation as a singleton. Koin builds each instance on first request and then reuses it,
 * resolving each `get()` by the requested type from modules loaded alongside this one. The one
 * `SessionManager` instance is shared by most repositories here, and `MessageManager` and
 * `CacheManager` are also each shared by two. Dispatchers are passed in here, so tests can build
 * the implementations directly with other dispatchers.
 */
package com.belrivik.myearthlink.core.di.modules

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
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.data.repository.AuthRepository
import com.belrivik.myearthlink.data.repository.AuthRepositoryImpl
import com.belrivik.myearthlink.data.repository.BlockSenderFactorRepo
import com.belrivik.myearthlink.data.repository.BlockSenderRepositoryImpl
import com.belrivik.myearthlink.data.repository.ComposeRepository
import com.belrivik.myearthlink.data.repository.ComposeRepositoryImpl
import com.belrivik.myearthlink.data.repository.ConfigRepository
import com.belrivik.myearthlink.data.repository.ConfigRepositoryImpl
import com.belrivik.myearthlink.data.repository.ContactRepositoryImpl
import com.belrivik.myearthlink.data.repository.MailSearchRepository
import com.belrivik.myearthlink.data.repository.MailSearchRepositoryImpl
import com.belrivik.myearthlink.data.repository.MailSyncRepository
import com.belrivik.myearthlink.data.repository.MailSyncRepositoryImpl
import com.belrivik.myearthlink.data.repository.MessageViewRepository
import com.belrivik.myearthlink.data.repository.MessageViewRepositoryImpl
import com.belrivik.myearthlink.data.repository.MfaRepository
import com.belrivik.myearthlink.data.repository.MfaRepositoryImpl
import com.belrivik.myearthlink.data.repository.MultiFactorRepo
import com.belrivik.myearthlink.data.repository.MultiFactorRepositoryImpl
import com.belrivik.myearthlink.data.repository.NetworkRepository
import com.belrivik.myearthlink.data.repository.NetworkRepositoryImpl
import com.belrivik.myearthlink.data.repository.NewsRepository
import com.belrivik.myearthlink.data.repository.NewsRepositoryImpl
import com.belrivik.myearthlink.data.repository.SessionManagerImpl
import com.belrivik.myearthlink.data.repository.StocksRepo
import com.belrivik.myearthlink.data.repository.StocksRepositoryImpl
import com.belrivik.myearthlink.data.repository.WeatherRepoImpl
import com.belrivik.myearthlink.data.repository.WeatherRepository
import com.belrivik.myearthlink.domain.repository.ContactRepository
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager

import kotlinx.coroutines.Dispatchers

import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Repository dependencies module
 * Creates instances of repository layer components
 */
val repositoryModule = module {

    // Six repositories below ask for this same instance, so they all share one session state; its
    // `authApiUseCase` must be registered in another module or resolution fails when it is first
    // requested.
    single<SessionManager> {
        SessionManagerImpl(
            authApiUseCase = get(),
            ioDispatcher = Dispatchers.IO
        )
    }

    single<ConfigRepository> {
        ConfigRepositoryImpl(
            api = get(),
            sessionManager = get(),
            ioDispatcher = Dispatchers.IO
        )
    }

    // Arguments are positional, so their order must match the `NetworkRepositoryImpl` constructor;
    // each `get()` is resolved from the parameter type at that position.
    single<NetworkRepository>{
        NetworkRepositoryImpl(get(), get(), Dispatchers.IO)
    }

    // Two API instances are registered under the qualifiers "AuthApi" and "LoginApi". The strings
    // must match those declarations exactly, or Koin cannot resolve them when this singleton is
    // first requested.
    single<AuthRepository> {
        AuthRepositoryImpl(
            authApi = get(named("AuthApi")),
            loginApi = get(named("LoginApi")),
            ioDispatcher = Dispatchers.IO
        )
    }

    // Uses the same "LoginApi" instance as `AuthRepository` and the shared session manager.
    single<MfaRepository> {
        MfaRepositoryImpl(
            loginApi = get(named("LoginApi")),
            sessionManager = get(),
            ioDispatcher = Dispatchers.IO
        )
    }

    // Only the API is injected here; no dispatcher is passed, unlike the repositories above.
    single<WeatherRepository> {
        WeatherRepoImpl(weatherApi = get())
    }

    single<StocksRepo> {
        StocksRepositoryImpl(api = get())
    }

    // Shares the session manager and gets its API by type alone, so only one binding of that API
    // type may be unqualified.
    single<MultiFactorRepo>{
        MultiFactorRepositoryImpl(api = get(), sessionManager = get())
    }

    // The parameter is called `networkApi` but is resolved by the constructor's declared type, not
    // by this name.
    single<BlockSenderFactorRepo>{
        BlockSenderRepositoryImpl(networkApi = get(), sessionManager = get())
    }

    single<NewsRepository> {
        NewsRepositoryImpl(api = get())
    }

    // This `CacheManager` is the same singleton that `MailSearchRepositoryImpl` receives below.
    single<ContactRepository> {
        ContactRepositoryImpl(contactApi = get(), cacheManager = get(), sessionManager = get())
    }

    single<MailSyncRepository> {
        MailSyncRepositoryImpl(mailSyncApi = get(), sessionManager = get())
    }

    // Mail Module Repositories
    single<ComposeRepository> {
        // `ComposeRepositoryImpl` and `MessageViewRepositoryImpl` get the same `MessageManager`
        // instance, so any state it holds is seen by both.
        ComposeRepositoryImpl(messageManager = get())
    }

    single<MessageViewRepository> {
        MessageViewRepositoryImpl(messageManager = get())
    }

    // Depends only on the shared cache, with no API or session manager.
    single<MailSearchRepository> {
        MailSearchRepositoryImpl(cacheManager = get())
    }

}
