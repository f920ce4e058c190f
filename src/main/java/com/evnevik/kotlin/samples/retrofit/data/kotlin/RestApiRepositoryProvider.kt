/*
 * Each call builds a new RestApiRepository around whatever RestApiService.create() returns;
 * nothing is cached.
 */
package com.evnevik.kotlin.samples.retrofit.data.kotlin

/**
 * Provides instance of RestApiRepository
 */
object RestApiRepositoryProvider {

    fun provideRestApiRepository(): RestApiRepository {
        return RestApiRepository(RestApiService.create())
    }
}
