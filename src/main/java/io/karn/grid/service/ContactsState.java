/*
 * Bundles three boolean flags, a list of Contact values and two no-argument callbacks into one
 * immutable value whose equality, hash and text form cover all six fields. Fields are final and
 * public, so a change is made by building a new instance rather than by editing one.
 */
package io.karn.grid.service;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import io.karn.grid.repository.contracts.Contact;

import java.util.List;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class ContactsState {
  public final boolean permissionGranted;

  public final boolean showOnboarding;

  public final boolean showContacts;

  @NotNull
  public final List<Contact> contacts;

  @NotNull
  public final Function0<Unit> markOnboardingCompleted;

  @NotNull
  public final Function0<Unit> launchContactsPermissionsSettings;

  public ContactsState(boolean permissionGranted, boolean showOnboarding, boolean showContacts,
      @NotNull List<Contact> contacts, @NotNull Function0<Unit> markOnboardingCompleted,
      @NotNull Function0<Unit> launchContactsPermissionsSettings) {
    this.permissionGranted = permissionGranted;
    this.showOnboarding = showOnboarding;
    this.showContacts = showContacts;
    // The list reference is stored as given, so later changes made through that list show up in
    // this state and alter its hash and equality.
    this.contacts = contacts;
    this.markOnboardingCompleted = markOnboardingCompleted;
    this.launchContactsPermissionsSettings = launchContactsPermissionsSettings;
  }

  @Override
  public final int hashCode() {
    // Fields are combined in declaration order with multiplier 31; Boolean.hashCode gives 1231 for
    // true and 1237 for false, so true then false yields 1231*31+1237 = 39398 before the next
    // flag, and int overflow wraps without error.
    int result = Boolean.hashCode(permissionGranted);
    result = result * 31 + Boolean.hashCode(showOnboarding);
    result = result * 31 + Boolean.hashCode(showContacts);
    result = result * 31 + contacts.hashCode();
    // Callbacks are hashed by their own hashCode, which for an object without an override is per
    // instance, so equal-looking states built with fresh callbacks usually hash differently.
    result = result * 31 + markOnboardingCompleted.hashCode();
    result = result * 31 + launchContactsPermissionsSettings.hashCode();
    return result;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof ContactsState)) return false;
    if (this.permissionGranted != ((ContactsState) other).permissionGranted) return false;
    if (this.showOnboarding != ((ContactsState) other).showOnboarding) return false;
    if (this.showContacts != ((ContactsState) other).showContacts) return false;
    // Intrinsics.areEqual calls equals but treats two nulls as equal; the callbacks below are
    // compared the same way, so two states that differ only in callback instances can be unequal.
    if (!Intrinsics.areEqual(this.contacts, ((ContactsState) other).contacts)) return false;
    if (!Intrinsics.areEqual(this.markOnboardingCompleted, ((ContactsState) other).markOnboardingCompleted)) return false;
    if (!Intrinsics.areEqual(this.launchContactsPermissionsSettings, ((ContactsState) other).launchContactsPermissionsSettings)) return false;
    return true;
  }

  @NotNull
  @Override
  public final String toString() {
    return "ContactsState(permissionGranted=" + String.valueOf(this.permissionGranted) + ", showOnboarding=" + String.valueOf(this.showOnboarding) + ", showContacts=" + String.valueOf(this.showContacts) + ", contacts=" + String.valueOf(this.contacts) + ", markOnboardingCompleted=" + String.valueOf(this.markOnboardingCompleted) + ", launchContactsPermissionsSettings=" + String.valueOf(this.launchContactsPermissionsSettings) + ")";
  }
}
