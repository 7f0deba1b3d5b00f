/*
 * Stand-in for the RongCloud IM kit's default extension module, which no registry serves.
 */
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
