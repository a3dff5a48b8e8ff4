/*
 * Shows the logo drawable as a 50dp-tall icon tinted with the current content colour, so the
 * parent that provides that colour sets the logo's colour.
 */
package io.karn.grid.core.designsystem.component

import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.karn.grid.R

@Composable
fun GridLogo(modifier: Modifier = Modifier) {
    Icon(
        painter = painterResource(id = R.drawable.ic_logo),
        contentDescription = "Grid",
        modifier = modifier.height(50.dp),
        tint = LocalContentColor.current,
    )
}
