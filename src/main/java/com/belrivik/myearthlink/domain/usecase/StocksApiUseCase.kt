/*
 * Forwards quote lookup and stock search to StocksRepo, each taking one symbols string that is
 * passed through unchanged.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.StocksRepo

class  StocksApiUseCase  (private val repo:StocksRepo){

    suspend fun getStocks(
         symbols:String
    ) = repo.getStocks( symbols)

    suspend fun searchStocks(
        symbols: String
    ) = repo.searchStocks(symbols)
}
