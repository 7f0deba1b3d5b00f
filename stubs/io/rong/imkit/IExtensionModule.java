/*
 * Stand-in for the RongCloud IM kit's extension module type, which no registry serves. The app only
 * registers and unregisters modules, so the type declares no members.
 */
package io.rong.imkit;

public interface IExtensionModule {
}
