/*
 * Tells Koin how to build each use case. Every binding is a factory that resolves one repository
 * from the container and passes it to the use case constructor, so each injection gets a new use
 * case while the repository keeps whatever lifetime its own module gives it. No repositories are
 * bound here, so a module providing them must also be loaded, or resolution fails when a use case
 * is first requested.
 */
package com.belrivik.myearthlink.core.di.modules

import com.belrivik.myearthlink.data.repository.AuthRepository
import com.belrivik.myearthlink.data.repository.BlockSenderFactorRepo
import com.belrivik.myearthlink.data.repository.ConfigRepository
import com.belrivik.myearthlink.data.repository.MfaRepository
import com.belrivik.myearthlink.data.repository.MultiFactorRepo
import com.belrivik.myearthlink.data.repository.NetworkRepository
import com.belrivik.myearthlink.data.repository.NewsRepository
import com.belrivik.myearthlink.data.repository.StocksRepo
import com.belrivik.myearthlink.data.repository.WeatherRepository
import com.belrivik.myearthlink.domain.repository.ContactRepository
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.domain.usecase.BlockSenderApiUseCase
import com.belrivik.myearthlink.domain.usecase.ContactUseCase
import com.belrivik.myearthlink.domain.usecase.GetConfigUseCase
import com.belrivik.myearthlink.domain.usecase.MfaUseCase
import com.belrivik.myearthlink.domain.usecase.MultiFactorApiUseCase
import com.belrivik.myearthlink.domain.usecase.NetworkApiUseCase
import com.belrivik.myearthlink.domain.usecase.NewsUseCase
import com.belrivik.myearthlink.domain.usecase.StocksApiUseCase
import com.belrivik.myearthlink.domain.usecase.WeatherUseCase
import org.koin.dsl.module

/**
 * Koin module for UseCase dependencies.
 * Provides UseCase instances that depend on Repositories.
 */
val useCaseModule = module {

    /**
     * Provides GetConfigUseCase instance.
     * Depends on ConfigRepository.
     */
    factory {
        GetConfigUseCase(get<ConfigRepository>())
    }

    /**
     * Provides NetworkApiUseCase instance.
     * Depends on NetworkRepository.
     */
    factory {
        NetworkApiUseCase(get<NetworkRepository>())
    }

    /**
     * Provides AuthApiUseCase instance.
     * Depends on AuthRepository.
     */
    factory {
        AuthApiUseCase(get<AuthRepository>())
    }

    factory {
        // The type argument on get makes Koin look up the binding registered for MfaRepository.
        MfaUseCase(get<MfaRepository>())
    }

    factory {
        WeatherUseCase(get<WeatherRepository>())
    }

    factory {
        StocksApiUseCase(get<StocksRepo>())
    }

    factory {
        // MultiFactorRepo is resolved separately from MfaRepository, so the two use cases may
        // receive different objects.
        MultiFactorApiUseCase(get<MultiFactorRepo>())
    }

    factory {
        BlockSenderApiUseCase(get<BlockSenderFactorRepo>())
    }

    factory {
        NewsUseCase(get<NewsRepository>())
    }

    factory {
        // ContactRepository is a domain-layer type, unlike the data-layer repositories above, so a
        // binding for that interface must exist.
        ContactUseCase(get<ContactRepository>())
    }



}
