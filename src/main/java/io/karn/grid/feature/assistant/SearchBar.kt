/*
 * Draws a rounded search field on the surface colour, with a placeholder while the query is empty.
 * It writes its focus into the shared active flag and passes each edit to onSearchQueryChange. The
 * caller owns the query, the focus requester and the list state, so it can focus the field from
 * outside. Whenever the query changes, the results list is scrolled back to its first item.
 */
package io.karn.grid.feature.assistant

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

/**
 * A one-line search field; [active] follows its focus, and a new query brings the searched list
 * back to its top.
 */
@Composable
fun SearchBar(
    modifier: Modifier,
    active: MutableState<Boolean>,
    focusRequester: FocusRequester,
    lazyListState: LazyListState,
    searchQuery: String,
    onSearchQueryChange: (String) -> Unit,
) {
    // Keyed on searchQuery, so this runs on first composition and again after every change,
    // including a cleared query.
    LaunchedEffect(searchQuery) { lazyListState.scrollToItem(0) }
    val textStyle = MaterialTheme.typography.body1.copy(color = MaterialTheme.colors.onSurface)
    // Order matters here: the outer padding spaces the box from its neighbours, the background
    // fills only inside that padding, and the 12dp inner padding keeps the text off the rounded
    // edge.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(MaterialTheme.colors.surface, RoundedCornerShape(3.dp))
            .padding(12.dp),
    ) {
        // The placeholder is drawn under the field in the same Box and disappears once the first
        // character is typed.
        if (searchQuery.isEmpty()) {
            Text("Search", style = textStyle, color = LocalContentColor.current.copy(alpha = 0.5f))
        }
        // singleLine stops Enter from adding lines and makes a long query scroll sideways.
        BasicTextField(
            value = searchQuery,
            onValueChange = onSearchQueryChange,
            singleLine = true,
            textStyle = textStyle,
            cursorBrush = SolidColor(MaterialTheme.colors.onSurface),
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { active.value = it.isFocused },
        )
    }
}
