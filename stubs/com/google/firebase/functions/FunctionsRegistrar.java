// Stand-in for Firebase Functions' FunctionsRegistrar: its factory for the functions component.
package com.google.firebase.functions;

import java.util.concurrent.Executor;

import components.Qualified;
import components.ComponentContainer;

import functions.FunctionsComponent;

import platform.PlatformApp;

/**
 * Unlike the library's registrar, this stub implements no ComponentRegistrar and lists no
 * components.
 */
public final class FunctionsRegistrar {
    private FunctionsRegistrar() {}

    public static Object create(Qualified blockingExecutor, Qualified lightweightExecutor, ComponentContainer container) {
        return new FunctionsComponent(
            (PlatformApp) container.get(PlatformApp.class),
            (Executor) container.get(blockingExecutor),
            (Executor) container.get(lightweightExecutor)
        );
    }
}
