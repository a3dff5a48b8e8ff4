/*
 * Draws a padded, rounded surface that holds an optional default-launcher prompt above a centered
 * row of actions supplied by the caller. LauncherActionsList decides during composition whether to
 * compose SetAsDefaultLauncherContainer, then always composes the action row. Tapping the prompt
 * opens the system home settings screen, where a launcher is chosen.
 */
package io.karn.grid.feature.main

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R
import io.karn.grid.ext.isDefaultLauncher

/**
 * A container composable that holds a collection of action buttons in a horizontally
 * arranged row on a surface.
 *
 * Items are spaced 16.dp apart. When the app is not the default launcher, a prompt to
 * set it as the default is shown above the row.
 */
@Composable
fun LauncherActionsList(
    modifier: Modifier,
    content: @Composable (RowScope.() -> Unit),
) {
    // The Surface gets its own fresh Modifier with 7.dp horizontal padding, so the caller's
    // modifier does not reach it; that modifier is applied to the inner Column instead.
    Surface(
        modifier = Modifier
            .padding(horizontal = 7.dp),
        shape = RoundedCornerShape(3.dp),
        color = MaterialTheme.colors.surface,
    ) {
        // The 16.dp padding is chained after the caller's modifier, so any size the caller sets
        // includes this inner padding.
        Column(
            modifier = modifier
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (LocalContext.current.isDefaultLauncher.not()) {
                // A copy of onBackground at 0.1 alpha gives the banner a faint tint of the theme's
                // foreground colour.
                SetAsDefaultLauncherContainer(color = MaterialTheme.colors.onBackground.copy(.1f))
                Spacer(Modifier.height(8.dp))
            }
            // This 8.dp vertical padding adds to the Column's 16.dp, so there are 24.dp above and
            // below the actions when no prompt is shown.
            Row(
                modifier = Modifier.padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.Top,
            ) {
                // Because content runs in RowScope, callers can use row-only modifiers such as
                // weight or align on each action.
                content()
            }
        }
    }
}

/**
 * A clickable banner prompting the user to set this app as the default launcher.
 */

@Composable
private fun SetAsDefaultLauncherContainer(
    modifier: Modifier = Modifier,
    color: Color,
) {
    // The context is read here, during composition, because LocalContext.current cannot be read
    // inside the click lambda that later uses it.
    val context = LocalContext.current
    // background and clickable come before padding, so both the tinted rounded area and the click
    // target cover the full width, including the padding.
    Row(
        modifier = modifier
            .background(
                color = color,
                shape = RoundedCornerShape(3.dp)
            )
            .clickable { context.startActivity(Intent(Settings.ACTION_HOME_SETTINGS)) }
            .fillMaxWidth()
            .padding(vertical = 8.dp, horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "Set ${stringResource(R.string.app_name)} as your default launcher",
            modifier = Modifier,
            color = MaterialTheme.colors.onBackground
        )
        // The up-chevron is rotated 90 degrees so that it points right. Its null
        // contentDescription leaves it out of accessibility output, since the text already states
        // the action.
        Image(
            painter = painterResource(id = R.drawable.ic_fluent_chevron_up),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .requiredSize(20.dp)
                .rotate(90f),
            colorFilter = ColorFilter.tint(MaterialTheme.colors.onBackground)
        )
    }
}
