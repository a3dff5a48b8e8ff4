package io.karn.grid.ui.utils

import androidx.annotation.RawRes
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import coil.ImageLoaders
import coil.size._Sizes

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
        val updateChangedFlags = _Sizes.updateChangedFlags(changed or 1)
        ImageLoaders.LottieAnimation(resource, updateChangedFlags, composer, modifier)
    }
}
