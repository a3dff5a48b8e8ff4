@file:JvmName("Gemini")

package io.karn.grid.feature.assistant.network

import kotlinx.serialization.json.Json

import okhttp3.MediaType.Companion.toMediaType

import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create

/**
 * Built once, on first use of apiService, and shared afterwards.
 */
private val retrofit: Retrofit by lazy {
    val contentType = "application/json; charset=UTF8".toMediaType()
    // Retrofit requires the base URL to end with a slash.
    Retrofit.Builder()
            .addConverterFactory(
                Json.asConverterFactory(contentType)
            )
            .baseUrl("https://generativelanguage.googleapis.com/")
            .build()
}

val apiService: GeminiApi by lazy {
    retrofit.create()
}
