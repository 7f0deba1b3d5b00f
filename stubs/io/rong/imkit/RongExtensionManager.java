/*
 * Stand-in for the RongCloud IM kit's extension manager, which no registry serves: keeps the list of
 * input-bar extension modules, starting with the kit's default module.
 */
package io.rong.imkit;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager sInstance = new RongExtensionManager();
    private final List<IExtensionModule> mModules = new ArrayList<IExtensionModule>();

    private RongExtensionManager() {
        mModules.add(new DefaultExtensionModule());
    }

    public static RongExtensionManager getInstance() {
        return sInstance;
    }

    public List<IExtensionModule> getExtensionModules() {
        return mModules;
    }

    public void registerExtensionModule(IExtensionModule module) {
        if (module != null && !mModules.contains(module)) {
            mModules.add(module);
        }
    }

    public void unregisterExtensionModule(IExtensionModule module) {
        mModules.remove(module);
    }
}
