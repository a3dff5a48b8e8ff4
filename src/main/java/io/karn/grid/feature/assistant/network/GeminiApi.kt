package io.karn.grid.feature.assistant.network

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface GeminiApi {
    /** Sends the prompt to the Gemini model's generateContent endpoint. */
    @POST("v1beta/models/gemini-1.5-flash:generateContent")
    suspend fun query(@Query("key") apiKey: String, @Body request: GeminiApiRequest): GeminiApiResponse
}
