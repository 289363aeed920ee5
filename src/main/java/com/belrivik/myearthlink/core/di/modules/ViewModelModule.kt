/*
 * Registers each screen's view model with Koin so callers ask the container for one instead of
 * building it by hand. Each entry resolves its constructor arguments with get, which looks up a
 * use case, repository or manager defined in other modules, so those modules must be loaded with
 * this one. Every entry is a factory, so no view model instance is shared between lookups.
 */
package com.belrivik.myearthlink.core.di.modules

import com.belrivik.myearthlink.data.repository.ComposeRepository
import com.belrivik.myearthlink.data.repository.MailSearchRepository
import com.belrivik.myearthlink.data.repository.MailSyncRepository
import com.belrivik.myearthlink.data.repository.MessageViewRepository
import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.domain.usecase.BlockSenderApiUseCase
import com.belrivik.myearthlink.domain.usecase.ContactUseCase
import com.belrivik.myearthlink.domain.usecase.GetConfigUseCase
import com.belrivik.myearthlink.domain.usecase.MfaUseCase
import com.belrivik.myearthlink.domain.usecase.MultiFactorApiUseCase
import com.belrivik.myearthlink.domain.usecase.NetworkApiUseCase
import com.belrivik.myearthlink.domain.usecase.NewsUseCase
import com.belrivik.myearthlink.domain.usecase.StocksApiUseCase
import com.belrivik.myearthlink.presentation.blockSenderList.viewModel.BlockSenderListViewModel
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import com.belrivik.myearthlink.presentation.login.viewModel.LoginViewModel
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.viewmodel.ComposeViewModel
import com.belrivik.myearthlink.presentation.mail.viewmodel.FolderEditViewModel
import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSearchViewModel
import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSyncViewModel
import com.belrivik.myearthlink.presentation.mail.viewmodel.MessageViewViewModel
import com.belrivik.myearthlink.presentation.main.MainViewModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.viewModel.MultiFactorViewModel
import com.belrivik.myearthlink.presentation.news.viewmodel.NewsViewModel
import com.belrivik.myearthlink.presentation.password.PasswordViewModel
import com.belrivik.myearthlink.presentation.profile.viewModel.ProfileListViewModel
import com.belrivik.myearthlink.presentation.stocks.viewModel.StockViewModel
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The container sees these definitions only after this module is passed to the Koin startup call.
 */
val viewModelModule = module {

    // factory builds a fresh MainViewModel on every lookup, whereas single would hand each caller
    // the same object.
    factory {
        MainViewModel(get<GetConfigUseCase>())
    }

    // PasswordViewModel and ProfileListViewModel both resolve NetworkApiUseCase, so whether they
    // share one instance depends on how that use case is defined.
    factory {
        PasswordViewModel(get<NetworkApiUseCase>())
    }

    factory {
        ProfileListViewModel(get<NetworkApiUseCase>())
    }

    // Both arguments are resolved in constructor order, and a missing definition for either fails
    // at this lookup rather than at startup.
    factory {
        LoginViewModel(get<AuthApiUseCase>(), get<MfaUseCase>())
    }

    // Built with no injected dependencies.
    factory {
        WeatherViewModel()
    }

    factory {
        StockViewModel(get<StocksApiUseCase>())
    }

    factory {
        MultiFactorViewModel(get<MultiFactorApiUseCase>())
    }

    factory {
        BlockSenderListViewModel(get<BlockSenderApiUseCase>())
    }

    factory {
        NewsViewModel(get<NewsUseCase>())
    }

    factory {
        ContactViewModel(get<ContactUseCase>())
    }
    
    // Mail ViewModels
    factory { MailSyncViewModel(get<MailSyncRepository>()) }
    // Fed a manager from the presentation layer rather than a repository.
    factory { FolderEditViewModel(get<FolderManager>()) }
    factory { ComposeViewModel(get<ComposeRepository>()) }
    // androidContext() returns the Context given when Koin was started and throws if none was
    // supplied.
    factory { MessageViewViewModel(get<MessageViewRepository>(), androidContext()) }
    factory { MailSearchViewModel(get<MailSearchRepository>()) }

}
