// Stand-in for NeoForge's IExtensionPoint (NeoForge is not served): marks what a mod can hand its container, such as its config screen.
package net.neoforged.fml;

public interface IExtensionPoint {
}
