package com.belrivik.myearthlink.core.di.modules

import com.belrivik.myearthlink.domain.usecase.AuthApiUseCase
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.data.repository.MailSyncRepository
import com.belrivik.myearthlink.presentation.mail.mailsync.MailSyncManager
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import org.koin.dsl.module

/**
 * Manager dependencies module. Every manager is a single, so the whole app shares one instance of
 * each.
 */
val managerModule = module {

    single { MailSyncManager(get<MailSyncRepository>()) }

    // Resolved by AILoginManager.logout and checkAndRefreshSession through KoinJavaComponent.
    single { AILoginManager(get<AuthApiUseCase>()) }

    // FolderManager.singleton() itself resolves through Koin, so the instance is built here and
    // initialized once (cached folders, the Outbox row, the spam folder settings listener).
    single { FolderManager().apply { initialize() } }

    // These two keep their own singleton, which Koin hands out as well.
    single { MessageManager.singleton() }

    single { CacheManager.singleton() }
}
