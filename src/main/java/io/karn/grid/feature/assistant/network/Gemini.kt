/*
 * Lazily builds a single Retrofit client with kotlinx JSON conversion and exposes a GeminiApi
 * service created from it.
 */
package io.karn.grid.feature.assistant.network

import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

object Gemini {
    /**
     * Where the Gemini API is reached: the system property gemini.base_url when a run sets one.
     */
    var baseUrl: String = System.getProperty("gemini.base_url") ?: "https://generativelanguage.googleapis.com/"

    /**
     * Built on first access, so later baseUrl changes are ignored.
     */
    private val retrofit: Retrofit by lazy {
        val contentType = "application/json; charset=UTF8".toMediaType()
        // Extra response fields are skipped rather than failing decoding.
        Retrofit.Builder()
                .addConverterFactory(
                    Json { ignoreUnknownKeys = true }.asConverterFactory(contentType)
                )
                .baseUrl(baseUrl)
                .build()
    }

    /**
     * First read builds retrofit too.
     */
    val apiService: GeminiApi by lazy {
        retrofit.create()
    }
}
