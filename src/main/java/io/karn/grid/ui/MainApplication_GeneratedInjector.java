/*
 * Declares no methods; Hilt_MainApplication only casts its component to it.
 */
package io.karn.grid.ui;

public interface MainApplication_GeneratedInjector {
}
