// Stand-in for Forge's FMLLoader: answers which mods are installed, from the ids that the host is given.
package net.minecraftforge.fml.loading;

import java.util.Set;

public class FMLLoader {
    private static LoadingModList loadingModList = new LoadingModList(Set.of());

    public static LoadingModList getLoadingModList() {
        return loadingModList;
    }

    public static void setInstalledMods(Set<String> modIds) {
        loadingModList = new LoadingModList(Set.copyOf(modIds));
    }

    public static class LoadingModList {
        private final Set<String> modIds;

        LoadingModList(Set<String> modIds) {
            this.modIds = modIds;
        }

        /** The installed mod's id, or null when no such mod is installed. */
        public String getModFileById(String modId) {
            return modIds.contains(modId) ? modId : null;
        }
    }
}
