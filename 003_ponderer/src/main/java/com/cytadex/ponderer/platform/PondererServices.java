/*
 * Looks up one implementation of each platform service with the JDK ServiceLoader, using this
 * class's own class loader, when the class is first initialised. If several implementations are
 * listed, the first one found is used. If one is missing, initialisation fails with an
 * ExceptionInInitializerError wrapping the IllegalStateException, at the first touch of any of the
 * three fields.
 */
package com.cytadex.ponderer.platform;

import com.cytadex.ponderer.features.projector.spi.ProjectorPlatform;
import com.cytadex.ponderer.platform.services.NetworkHelper;
import com.cytadex.ponderer.platform.services.PlatformHelper;

import java.util.ServiceLoader;

/** The loader's implementations of the platform services, found through META-INF/services. */
public final class PondererServices {
    public static final PlatformHelper PLATFORM = load(PlatformHelper.class);
    public static final NetworkHelper NETWORK = load(NetworkHelper.class);
    public static final ProjectorPlatform PROJECTOR = load(ProjectorPlatform.class);

    private PondererServices() {
    }

    private static <T> T load(Class<T> service) {
        return ServiceLoader.load(service, PondererServices.class.getClassLoader()).findFirst()
                .orElseThrow(() -> new IllegalStateException("No implementation of " + service.getName()));
    }
}
