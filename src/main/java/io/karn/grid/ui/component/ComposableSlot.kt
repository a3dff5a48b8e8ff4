@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package io.karn.grid.ui.component

import androidx.compose.foundation.lazy.layout.LazySaveableStateHolderProvider
import androidx.compose.foundation.pager.PagerIntervalContent
import androidx.compose.foundation.pager.PagerLazyLayoutItemProvider
import androidx.compose.foundation.pager.PagerScopeImpl
import androidx.compose.foundation.text.TextFieldCursorHandle
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.updateChangedFlags

// Restart body for one of five composables, picked by `classId`.
// For the pager slot, `changed` holds the page index.
class ComposableSlot(
    private val content: Any,
    private val changed: Int,
    private val classId: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Non-pager slots restart their composable with `changed or 1`, setting the lowest
     * changed-flag bit, passed through updateChangedFlags.
     */
    override fun invoke(p1: Composer, p2: Int) {
        when (classId) {
            SLOT_TEXT_CLOCK ->
                TextClock2(
                    content as Function4<Any?, Any?, Any?, Any?, Unit>,
                    p1,
                    updateChangedFlags(changed or 1),
                )

            SLOT_SAVEABLE_HOLDER ->
                LazySaveableStateHolderProvider(
                    content as Function3<Any?, Any?, Any?, Unit>,
                    p1,
                    updateChangedFlags(changed or 1),
                )

            SLOT_PAGER_ITEM_CONTENT -> {
                val lazyLayoutProvider = content as PagerLazyLayoutItemProvider
                // Low bits equal to 2 mean no parameter changed. With a skipping composer the
                // whole group is skipped and no page content is emitted.
                if ((p2 and 3) == 2 && (p1 as ComposerImpl).skipping) {
                    p1.skipToGroupEnd()
                    return
                }
                val interval = lazyLayoutProvider.intervalContent
                    .intervals[changed]
                val startIndex = changed - interval.startIndex
                @Suppress("UNCHECKED_CAST")
                val intervalContent = interval.value as PagerIntervalContent
                // The item is invoked with 0 as its changed flags.
                intervalContent.item(PagerScopeImpl, startIndex, p1, 0)
            }

            SLOT_TEXT_FIELD_CURSOR_HANDLE ->
                TextFieldCursorHandle(
                    content as TextFieldSelectionManager,
                    p1,
                    updateChangedFlags(changed or 1),
                )

            else ->  // SLOT_TEXT_LINK_SCOPE_LINKS
                (content as TextLinkScope).LinksComposables(
                    p1,
                    updateChangedFlags(changed or 1),
                )
        }
    }

    companion object {
        const val SLOT_TEXT_CLOCK = 0
        const val SLOT_SAVEABLE_HOLDER = 1
        const val SLOT_PAGER_ITEM_CONTENT = 2
        const val SLOT_TEXT_FIELD_CURSOR_HANDLE = 3
        const val SLOT_TEXT_LINK_SCOPE_LINKS = 4
    }
}
