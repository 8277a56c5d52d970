// Stand-in for NeoForge's ModelData: extra data a block entity hands to its block model.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
