/*
 * Acts as the restartable body for one of five composables. invoke switches on classId and either
 * re-invokes the captured composable with the incoming composer, or, for the pager slot, renders
 * one page item directly. The file-level suppressions permit access to internal Compose members
 * and the unchecked casts of composable lambdas to their (Composer, Int) form.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
@file:OptIn(ExperimentalFoundationApi::class)

package io.karn.grid.ui.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.layout.LazySaveableStateHolderProvider
import androidx.compose.foundation.pager.PagerIntervalContent
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerScopeImpl
import androidx.compose.foundation.text.TextFieldCursorHandle
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

// Restart body for one of five composables, picked by `classId`.
// For the pager slot, `changed` holds the page index.
class ComposableSlot(
    private val content: Any,
    private val changed: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, force: Int) {
        when (classId) {
            // ORing in 1 sets the force bit of the changed flags, so the restarted body recomposes
            // rather than skipping; the same holds for the other restart branches.
            SLOT_TEXT_CLOCK ->
                restart(composer, updateChangedFlags(changed or 1)) {
                    TextClock(content as @Composable (Long, Boolean) -> Unit)
                }

            SLOT_SAVEABLE_HOLDER ->
                restart(composer, updateChangedFlags(changed or 1)) {
                    LazySaveableStateHolderProvider(content as @Composable (SaveableStateHolder) -> Unit)
                }

            SLOT_PAGER_ITEM_CONTENT -> {
                val lazyLayoutProvider = content as PagerLazyLayoutItemProvider
                // Low two bits equal to 0b10 mean not forced and nothing changed, so when the
                // composer also allows skipping the whole group is skipped.
                if ((force and 3) == 2 && (composer as ComposerImpl).skipping) {
                    composer.skipToGroupEnd()
                    return
                }
                // The interval list returns the interval that contains page index changed, and
                // subtracting that interval's start gives the item's offset within it, so with
                // intervals starting at 0 and 5, page 7 maps to offset 2 of the second interval.
                val interval = lazyLayoutProvider.intervalContent
                    .intervals[changed]
                val startIndex = changed - interval.startIndex
                // The item lambda is invoked in its (scope, index, composer, changed) form, with
                // changed flags of 0.
                @Suppress("UNCHECKED_CAST")
                val intervalContent = interval.value as PagerIntervalContent
                (intervalContent.item as (PagerScope, Int, Composer, Int) -> Unit)(PagerScopeImpl, startIndex, composer, 0)
            }

            SLOT_TEXT_FIELD_CURSOR_HANDLE ->
                restart(composer, updateChangedFlags(changed or 1)) {
                    TextFieldCursorHandle(content as TextFieldSelectionManager)
                }

            else ->  // SLOT_TEXT_LINK_SCOPE_LINKS
                restart(composer, updateChangedFlags(changed or 1)) {
                    (content as TextLinkScope).LinksComposables()
                }
        }
    }

    // A composable lambda runs as (Composer, Int) -> Unit, so a restart hands both to it.
    private fun restart(composer: Composer, changed: Int, body: @Composable () -> Unit) {
        (body as (Composer, Int) -> Unit)(composer, changed)
    }

    /**
     * These values match the branches in invoke, though any classId outside 0 to 3, not only 4,
     * lands in the text-link branch.
     */
    companion object {
        const val SLOT_TEXT_CLOCK = 0
        const val SLOT_SAVEABLE_HOLDER = 1
        const val SLOT_PAGER_ITEM_CONTENT = 2
        const val SLOT_TEXT_FIELD_CURSOR_HANDLE = 3
        const val SLOT_TEXT_LINK_SCOPE_LINKS = 4
    }
}
