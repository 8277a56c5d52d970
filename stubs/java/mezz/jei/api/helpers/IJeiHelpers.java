// Stand-in for JEI's IJeiHelpers (JEI is not served): JEI's helpers.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();

    IPlatformFluidHelper<?> getPlatformFluidHelper();
}
