package io.karn.grid.feature.main;

/**
 * Marker interface with no methods, as MainActivity has no members to inject. The activity
 * component implements it, and Hilt_MainActivity casts the component to it.
 */
public interface MainActivity_GeneratedInjector {
}
