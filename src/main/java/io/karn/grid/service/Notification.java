/*
 * Holds one notification record: two identifying strings, a timestamp, three optional text fields
 * and an optional media session token, with equality, hash and text form over all seven fields.
 * The text fields and the token may be null, while id and packageName are annotated non-null.
 */
package io.karn.grid.service;

import android.media.session.MediaSession;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Notification {
  @NotNull
  public final String id;

  @NotNull
  public final String packageName;

  public final long timestamp;

  @Nullable
  public final CharSequence title;

  @Nullable
  public final CharSequence body;

  @Nullable
  public final CharSequence template;

  @Nullable
  public final MediaSession.Token mediaSessionToken;

  public Notification(@NotNull String id, @NotNull String packageName, long timestamp,
      @Nullable CharSequence title, @Nullable CharSequence body, @Nullable CharSequence template,
      @Nullable MediaSession.Token mediaSessionToken) {
    this.id = id;
    this.packageName = packageName;
    this.timestamp = timestamp;
    this.title = title;
    this.body = body;
    this.template = template;
    this.mediaSessionToken = mediaSessionToken;
  }

  /**
   * Returns the same value as the public packageName field, giving callers an accessor as well as
   * direct field access.
   */
  @NotNull
  public final String getPackageName() {
    return packageName;
  }

  @Override
  public final int hashCode() {
    int result = id.hashCode();
    result = result * 31 + packageName.hashCode();
    // Long.hashCode XORs the upper and lower 32 bits, so timestamp 0 contributes 0 and 1L<<32
    // contributes 1.
    result = result * 31 + Long.hashCode(timestamp);
    // Each nullable field adds 0 when null, so a null title and an empty-string title hash alike,
    // though equals still tells them apart.
    result = result * 31 + (title == null ? 0 : title.hashCode());
    result = result * 31 + (body == null ? 0 : body.hashCode());
    result = result * 31 + (template == null ? 0 : template.hashCode());
    result = result * 31 + (mediaSessionToken == null ? 0 : mediaSessionToken.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof Notification)) return false;
    if (!Intrinsics.areEqual(this.id, ((Notification) other).id)) return false;
    if (!Intrinsics.areEqual(this.packageName, ((Notification) other).packageName)) return false;
    if (this.timestamp != ((Notification) other).timestamp) return false;
    // The CharSequence fields use their own equals, so a String never equals a non-String sequence
    // holding the same characters; the media token is compared the same way.
    if (!Intrinsics.areEqual(this.title, ((Notification) other).title)) return false;
    if (!Intrinsics.areEqual(this.body, ((Notification) other).body)) return false;
    if (!Intrinsics.areEqual(this.template, ((Notification) other).template)) return false;
    if (!Intrinsics.areEqual(this.mediaSessionToken, ((Notification) other).mediaSessionToken)) return false;
    return true;
  }

  @NotNull
  @Override
  public final String toString() {
    return "Notification(id=" + this.id + ", packageName=" + this.packageName + ", timestamp=" + String.valueOf(this.timestamp) + ", title=" + String.valueOf(this.title) + ", body=" + String.valueOf(this.body) + ", template=" + String.valueOf(this.template) + ", mediaSessionToken=" + String.valueOf(this.mediaSessionToken) + ")";
  }
}
