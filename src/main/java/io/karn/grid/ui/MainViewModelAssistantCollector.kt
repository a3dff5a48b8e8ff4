/*
 * Collects assistant responses and stores only a success's result in the assistant state.
 */
package io.karn.grid.ui

import android.util.Log

import io.karn.grid.domain.assistant.AssistantUseCase

import kotlinx.coroutines.flow.collectLatest

suspend fun MainViewModel.collectAssistant() {
    assistantUseCase()
        .collectLatest { response: AssistantUseCase.Response ->
            Log.w("TAG", "assistantUseCase: $response")
            // Disabled and failed responses leave the last stored result in place.
            when (response) {
                is AssistantUseCase.Response.Disabled, is AssistantUseCase.Response.Failed -> {}
                is AssistantUseCase.Response.Success -> assistantState.value = response.result
            }
        }
}
