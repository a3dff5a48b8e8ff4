/*
 * Groups four boolean flags, a map from String keys to lists of Notification, and two no-argument
 * callbacks into one immutable value with equality, hash and text form over all seven fields. It
 * follows the same pattern as ContactsState but adds a fourth flag and holds grouped rather than
 * flat items, so the map decides equality by its entries, not by their order.
 */
package io.karn.grid.service;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class NotificationsState {
  public final boolean permissionGranted;

  public final boolean showOnboarding;

  public final boolean showNotifications;

  /**
   * Kept separate from showNotifications; nothing here ties the four flags together, so any
   * combination, such as both show flags false while permission is granted, is a valid instance.
   */
  public final boolean showLiveNotifications;

  @NotNull
  public final Map<String, List<Notification>> notifications;

  @NotNull
  public final Function0<Unit> markOnboardingCompleted;

  @NotNull
  public final Function0<Unit> launchNotificationPermissionsSettings;

  public NotificationsState(boolean permissionGranted, boolean showOnboarding,
      boolean showNotifications, boolean showLiveNotifications,
      @NotNull Map<String, List<Notification>> notifications,
      @NotNull Function0<Unit> markOnboardingCompleted,
      @NotNull Function0<Unit> launchNotificationPermissionsSettings) {
    this.permissionGranted = permissionGranted;
    this.showOnboarding = showOnboarding;
    this.showNotifications = showNotifications;
    this.showLiveNotifications = showLiveNotifications;
    // The map is stored as given, so changes to it or to its lists after construction change this
    // state's hash and equality.
    this.notifications = notifications;
    this.markOnboardingCompleted = markOnboardingCompleted;
    this.launchNotificationPermissionsSettings = launchNotificationPermissionsSettings;
  }

  @Override
  public final int hashCode() {
    // Uses the same 31-multiplier scheme as the other state types, flags first; three false flags
    // give 1237*31+1237 = 39584 before the third is folded in.
    int result = Boolean.hashCode(permissionGranted);
    result = result * 31 + Boolean.hashCode(showOnboarding);
    result = result * 31 + Boolean.hashCode(showNotifications);
    result = result * 31 + Boolean.hashCode(showLiveNotifications);
    // Map.hashCode sums the hashes of its entries, so entry order does not affect the result.
    result = result * 31 + notifications.hashCode();
    result = result * 31 + markOnboardingCompleted.hashCode();
    result = result * 31 + launchNotificationPermissionsSettings.hashCode();
    return result;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof NotificationsState)) return false;
    if (this.permissionGranted != ((NotificationsState) other).permissionGranted) return false;
    if (this.showOnboarding != ((NotificationsState) other).showOnboarding) return false;
    if (this.showNotifications != ((NotificationsState) other).showNotifications) return false;
    if (this.showLiveNotifications != ((NotificationsState) other).showLiveNotifications) return false;
    if (!Intrinsics.areEqual(this.notifications, ((NotificationsState) other).notifications)) return false;
    // Callbacks take part in equality, so rebuilding a state with new callback instances can make
    // it unequal to an otherwise identical one.
    if (!Intrinsics.areEqual(this.markOnboardingCompleted, ((NotificationsState) other).markOnboardingCompleted)) return false;
    if (!Intrinsics.areEqual(this.launchNotificationPermissionsSettings, ((NotificationsState) other).launchNotificationPermissionsSettings)) return false;
    return true;
  }

  @NotNull
  @Override
  public final String toString() {
    return "NotificationsState(permissionGranted=" + String.valueOf(this.permissionGranted) + ", showOnboarding=" + String.valueOf(this.showOnboarding) + ", showNotifications=" + String.valueOf(this.showNotifications) + ", showLiveNotifications=" + String.valueOf(this.showLiveNotifications) + ", notifications=" + String.valueOf(this.notifications) + ", markOnboardingCompleted=" + String.valueOf(this.markOnboardingCompleted) + ", launchNotificationPermissionsSettings=" + String.valueOf(this.launchNotificationPermissionsSettings) + ")";
  }
}
