/*
 * Chooses and draws the home-grid tile for one app. The app's icon, whether it is installed, and a
 * list of notification previews are worked out first. Those previews come from the shared
 * NotificationsState and, for media notifications, from the media session. The composable then
 * tries the contacts, clock, calendar and media live tiles in that order, and returns after the
 * first one whose conditions hold. If none does, an animated tile flips between the icon view and
 * a preview of the first notification, driven by a remembered screen index.
 */
package io.karn.grid.feature.home.cell

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.AlarmClock
import android.provider.CalendarContract
import android.provider.ContactsContract
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.karn.grid.ext.canResolveActivityForIntent
import io.karn.grid.ext.isInstalled
import io.karn.grid.ext.singleIoWorker
import io.karn.grid.model.GridItem
import io.karn.grid.model.GridItemSize
import io.karn.grid.repository.AppIcon
import io.karn.grid.repository.rememberIconForPackage
import io.karn.grid.service.ContactsState
import io.karn.grid.service.NotificationsState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch

@Composable
fun BoxScope.AppLayout(
    item: GridItem,
    textColor: Color,
    notificationsState: NotificationsState,
    contactsState: ContactsState,
    showLabels: Boolean
) {
    val context = LocalContext.current

    // Starts as true, so the icon is drawn normally until the installed check below finishes.
    var isEnabled by remember { mutableStateOf(true) }

    val icon = item.packageName
        .rememberIconForPackage(item.format?.iconProviderPackage)

    // Keyed on the context and package, so the check runs again when the tile shows another
    // package. The lookup runs on the IO worker rather than the composition thread, and writing
    // the state recomposes the tile.
    LaunchedEffect(context, item.packageName) {
        launch(Dispatchers.singleIoWorker) {
            isEnabled = context.isInstalled(item.packageName)
        }
    }

    // Monochrome icons are always tinted with the text colour, at half alpha when the app is not
    // enabled. Full-colour icons are left as they are when enabled, and fully desaturated to grey
    // otherwise.
    val iconColorFilter = remember(icon, textColor, isEnabled) {
        when {
            icon is AppIcon.Monochrome && isEnabled -> ColorFilter.tint(textColor)
            icon is AppIcon.Monochrome -> ColorFilter.tint(textColor.copy(alpha = 0.5f))
            isEnabled -> null
            else -> ColorFilter.colorMatrix(ColorMatrix().apply {
                setToSaturation(0f)
            })
        }
    }

    // Each entry pairs the styled preview text with optional artwork. derivedStateOf re-runs the
    // mapping only when the notifications read for this package change, and the remember keys
    // rebuild it when the package or state object changes.
    val notifications by remember(item.packageName, notificationsState) {
        derivedStateOf {
            notificationsState.notifications[item.packageName].orEmpty().mapNotNull {
                var title = it.title
                var text = it.body
                val templateName = it.template
                // Detected from the template name, so any template whose name contains
                // "MediaStyle" counts as media.
                val isMediaStyle = templateName?.contains("MediaStyle") == true
                // Either a Uri or a Bitmap of the media artwork
                var albumArt: Any? = null

                // The builder collects a bold title line followed by the body. Entries that end up
                // with no text and no artwork are dropped by mapNotNull below.
                AnnotatedString.Builder().apply {
                    val token = it.mediaSessionToken
                    // The media session token is what MediaController reads the session through.
                    // Non-media notifications, or those without a token, use only the
                    // notification's own title and body.
                    if (isMediaStyle && token != null) {
                        // Media notifications take their artwork, title and text from the media session
                        try {
                            // Artwork is tried in order: the art URI, then the album-art URI, then
                            // the embedded art bitmaps. Only a content URI is decoded here; a URI
                            // with any other scheme is kept as a Uri for the caller to load.
                            val controller = android.media.session.MediaController(context, token)
                            val metadata = controller.metadata
                            val artUriStr = metadata?.getString(android.media.MediaMetadata.METADATA_KEY_ART_URI)
                                ?: metadata?.getString(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART_URI)
                            val uri = if (artUriStr != null) Uri.parse(artUriStr) else null
                            albumArt = uri
                            // Opening or decoding a content URI can throw, or the decoder can
                            // return null. Either way albumArt becomes null, which lets the bitmap
                            // fallback below run.
                            if (uri != null && uri.scheme == "content") {
                                albumArt = try {
                                    context.contentResolver.openInputStream(uri).use { stream ->
                                        BitmapFactory.decodeStream(stream)
                                    }
                                } catch (e: Exception) {
                                    null
                                }
                            }
                            if (albumArt == null) {
                                val artMetadata = controller.metadata
                                albumArt = artMetadata?.getBitmap(android.media.MediaMetadata.METADATA_KEY_ART) ?: artMetadata?.getBitmap(
                                    android.media.MediaMetadata.METADATA_KEY_ALBUM_ART
                                )
                            }
                            val meta = controller.metadata
                            if (meta != null) {
                                // Display title and subtitle take priority over title and artist.
                                // Each falls back to the notification's own value when the session
                                // has neither.
                                title = meta.getText(android.media.MediaMetadata.METADATA_KEY_DISPLAY_TITLE) ?: meta.getText(android.media.MediaMetadata.METADATA_KEY_TITLE) ?: title
                                text = meta.getText(android.media.MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE) ?: meta.getText(android.media.MediaMetadata.METADATA_KEY_ARTIST) ?: text
                                // Nothing is appended when metadata is null. A media entry with no
                                // metadata therefore has no text and no art, and is dropped.
                                if (title.isNullOrEmpty().not()) {
                                    pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                                    append("$title\n")
                                    pop()
                                }
                                if (text.isNullOrEmpty().not()) {
                                    append(text.toString())
                                }
                            }
                        } catch (e: Exception) {
                            // Keep whatever could be read from the media session
                        }
                    } else {
                        // For non-media notifications the title becomes a bold line ending in a
                        // newline, and the body follows as plain text.
                        if (title.isNullOrEmpty().not()) {
                            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                            append("$title\n")
                            pop()
                        }
                        if (text.isNullOrEmpty().not()) {
                            append(text.toString())
                        }
                    }
                }.takeIf { it.length > 0 || albumArt != null }?.toAnnotatedString()?.let {
                    // The AnnotatedString is built only for kept entries, and the artwork travels
                    // alongside it as the second element of the pair.
                    it to albumArt
                }
            }
        }
    }

    // There are no remember keys, so this is worked out once when the tile is first composed. The
    // check asks whether this tile's package can handle viewing the contacts list.
    val hasContacts = remember {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "")
        }.let { context.canResolveActivityForIntent(it, item.packageName) }
    }

    // Contacts are checked first, so a package that qualifies for several live tiles gets the
    // contacts tile. TINY tiles never get any live tile and fall through to the icon view.
    if (contactsState.permissionGranted && contactsState.showContacts && hasContacts && item.size != GridItemSize.TINY) {
        ContactsLiveTileLayout(
            contactsState = contactsState,
            item = item,
            showLabels = showLabels,
            textColor = textColor
        )
        return
    }

    // A package counts as a clock app when it can resolve the show-alarms intent.
    val hasClock = remember {
        Intent(AlarmClock.ACTION_SHOW_ALARMS).let { context.canResolveActivityForIntent(it, item.packageName) }
    }

    if (item.size != GridItemSize.TINY && hasClock && notificationsState.showNotifications) {
        ClockLiveTileLayout(
            item = item,
            textColor = textColor,
            showLabels = showLabels
        )
        return
    }

    // The intent views the calendar's "time" path. A package that resolves it is treated as a
    // calendar, and that tile is given the full notification list as its events.
    val hasCalendar = remember {
        val builder = CalendarContract.CONTENT_URI.buildUpon()
        builder.appendPath("time")
        Intent(Intent.ACTION_VIEW, builder.build())
            .let { context.canResolveActivityForIntent(it, item.packageName) }
    }

    if (item.size != GridItemSize.TINY && hasCalendar && notificationsState.showNotifications) {
        CalendarLiveTileLayout(
            events = notifications,
            item = item,
            textColor = textColor,
            icon = icon,
            iconFilter = iconColorFilter,
            showIcon = showLabels
        )
        return
    }

    // Media is chosen only when the first notification has artwork. For example, with one entry
    // [(text, bitmap)] this yields (true, that pair), and with an empty list it yields (false,
    // null).
    val (hasMedia, notification) = remember(notifications) {
        notifications.firstOrNull()?.let { (it.second != null) to it } ?: (false to null)
    }

    if (item.size != GridItemSize.TINY && hasMedia && notificationsState.showNotifications) {
        MediaLiveTileLayout(
            pair = notification,
            color = textColor,
            showLabel = showLabels,
            item = item
        )
        return
    }

    // Index 0 shows the icon view and 1 shows the notification preview. Keying on item.size resets
    // the index to the icon whenever the tile is resized.
    val liveScreenIndex = remember(item.size) {
        mutableStateOf(0)
    }

    // Sends the tile back to the icon view as soon as the last notification goes away.
    LaunchedEffect(notifications.isEmpty()) {
        if (notifications.isEmpty()) liveScreenIndex.value = 0
    }
    // The effect sits inside an if, so it is cancelled when live notifications are turned off or
    // the list empties, and started again when both hold. Being keyed on item.size also restarts
    // it on resize.
    if (notificationsState.showLiveNotifications && notifications.isNotEmpty()) LaunchedEffect(item.size) {
        when {
            item.size == GridItemSize.TINY -> liveScreenIndex.value = 0
            // A first notification with artwork pins the preview rather than alternating.
            notifications.firstOrNull()?.second != null -> liveScreenIndex.value = 1
            // Alternate between the icon and the notification preview
            else -> ticker(delayMillis = 10000L)
                .consumeAsFlow()
                .collectLatest {
                    // Each tick toggles between 0 and 1, so the preview and icon each stay up for
                    // ten seconds. collectLatest ends when the effect is cancelled.
                    if (liveScreenIndex.value == 0) {
                        liveScreenIndex.value = 1
                    } else {
                        liveScreenIndex.value = 0
                    }
                }
        }
    }

    // Moving from a lower to a higher index (icon to preview) slides both screens up, and going
    // back slides them down.
    AnimatedContent(
        targetState = liveScreenIndex.value,
        modifier = Modifier.fillMaxSize(),
        transitionSpec = {

            if (initialState < targetState) {
                (slideIntoContainer(towards = AnimatedContentTransitionScope.SlideDirection.Up) togetherWith
                        slideOutOfContainer(towards = AnimatedContentTransitionScope.SlideDirection.Up))
            } else {
                (slideIntoContainer(towards = AnimatedContentTransitionScope.SlideDirection.Down) togetherWith
                        slideOutOfContainer(towards = AnimatedContentTransitionScope.SlideDirection.Down))
            }
        }
    ) { targetIndex ->
        when (targetIndex) {
            0 -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier
                        .align(Alignment.Center),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // Nothing is drawn when the icon has not loaded. The icon fills 60% of the
                    // tile height on TINY tiles and 50% otherwise, and is kept square.
                    icon?.let {
                        val iconSize =
                            if (item.size == GridItemSize.TINY) 0.6f else 0.5f

                        Image(
                            bitmap = it.bitmap,
                            modifier = Modifier
                                .fillMaxHeight(iconSize)
                                .aspectRatio(1f),
                            contentDescription = "",
                            colorFilter = iconColorFilter,
                            contentScale = it.contentScale
                        )
                    }

                    // The unread count sits beside the icon only on non-TINY tiles with
                    // notifications shown and at least one present. For example, three previews
                    // show "3".
                    if (item.size != GridItemSize.TINY && notificationsState.showNotifications && notifications.isNotEmpty()) {
                        Spacer(modifier = Modifier.size(2.dp))

                        Text(
                            modifier = Modifier.padding(horizontal = 8.dp),
                            text = "${notifications.size}",
                            color = textColor,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            style = MaterialTheme.typography.h4.copy(
                                fontWeight = FontWeight.Normal
                            )
                        )
                    }
                }

                // Pinned to the bottom-left of the box, independent of the centred icon row.
                if (showLabels && item.size != GridItemSize.TINY) {
                    Text(
                        text = item.label,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .padding(horizontal = 4.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.caption,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        color = textColor,
                    )
                }
            }

            1 -> {
                // The list can empty while this screen is still up. Resetting the index during
                // composition animates back to the icon view instead of drawing an empty preview.
                val firstNotification = notifications.firstOrNull()
                if (firstNotification == null) {
                    liveScreenIndex.value = 0
                } else {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopStart
                    ) {

                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Rebuilt only when the first preview or the count changes. With four
                            // notifications this reads as the bold first preview followed by "...
                            // 3 more". With one or two, no suffix is added.
                            val title =
                                remember(firstNotification.first, notifications.size) {
                                    AnnotatedString.Builder()
                                        .apply {
                                            pushStyle(
                                                SpanStyle(fontWeight = FontWeight.Bold)
                                            )
                                            append(firstNotification.first)
                                            pop()

                                            if (notifications.size > 2) {
                                                append("\n... ${notifications.size - 1} more")
                                            }
                                        }.toAnnotatedString()
                                }
                            // weight(1f) gives the preview all the column height not taken by the
                            // label, so the label stays at the bottom and long previews are cut
                            // with an ellipsis.
                            Text(
                                text = title,
                                modifier = Modifier
                                    .fillMaxSize()
                                    .weight(1f)
                                    .padding(4.dp),
                                style = MaterialTheme.typography.caption,
                                overflow = TextOverflow.Ellipsis,
                                color = textColor,
                            )

                            if (showLabels && item.size != GridItemSize.TINY) {
                                Text(
                                    text = item.label,
                                    modifier = Modifier
                                        .padding(4.dp),
                                    style = MaterialTheme.typography.caption,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 1,
                                    color = textColor,
                                )
                            }
                        }
                    }
                }
            }

            else -> {}
        }
    }
}
