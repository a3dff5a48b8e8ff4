@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.karn.grid.ui.utils

import androidx.annotation.RawRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition

/**
 * Keeps the original arguments so each restart repeats the same call.
 */
class LottieAnimationLambda(
    private val modifier: Modifier,
    @RawRes private val resource: Int,
    private val changed: Int
) : (Composer, Int) -> Unit {
    // Restart callback: composes the animation again with the caller's change flags.
    override fun invoke(composer: Composer, force: Int) {
        // The lowest bit is always set, so the restarted call is forced instead of skippable.
        val updateChangedFlags = updateChangedFlags(changed or 1)
        // A composable lambda runs as (Composer, Int) -> Unit, so the restart passes both along.
        val animation: @Composable () -> Unit = {
            LottieAnimation(rememberLottieComposition(LottieCompositionSpec.RawRes(resource)).value, modifier)
        }
        @Suppress("UNCHECKED_CAST")
        (animation as (Composer, Int) -> Unit).invoke(composer, updateChangedFlags)
    }
}
