// Stand-in for Firebase Functions' FunctionsRegistrar: its factory for the functions component.
package com.google.firebase.functions;

import java.util.concurrent.Executor;

import i5.s_2;
import i5.t_2;

import platform.PlatformApp;

public final class FunctionsRegistrar {
    private FunctionsRegistrar() {}

    public static Object a(s_2 blockingExecutor, s_2 lightweightExecutor, t_2 container) {
        return new d5.e_2(
            (PlatformApp) container.a(PlatformApp.class),
            (Executor) container.d(blockingExecutor),
            (Executor) container.d(lightweightExecutor)
        );
    }
}
