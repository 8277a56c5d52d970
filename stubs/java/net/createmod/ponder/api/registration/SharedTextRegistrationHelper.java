// Stand-in for Ponder's SharedTextRegistrationHelper: registers texts that several scenes share by key.
package net.createmod.ponder.api.registration;

public interface SharedTextRegistrationHelper {
    void registerSharedText(String key, String en_us);
}
