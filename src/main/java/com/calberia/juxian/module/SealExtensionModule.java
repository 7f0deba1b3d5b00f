package com.calberia.juxian.module;

import io.rong.imkit.DefaultExtensionModule;

/**
 * The app's own IM extension module, registered in place of RongCloud's default one.
 */
public class SealExtensionModule extends DefaultExtensionModule {
}
