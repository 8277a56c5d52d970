// Stand-in for Fabric's ClientModInitializer (Fabric is not served): a mod's client entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
