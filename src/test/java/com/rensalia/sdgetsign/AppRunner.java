package com.rensalia.sdgetsign;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner that leaves OpenCV's classes to the JVM's own class loader: a native library
 * binds to one class loader, so every sandbox shares the one OpenCV that MyApp loads.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        for (String pkg : new String[]{"org.opencv.core.", "org.opencv.imgproc.", "org.opencv.imgcodecs.",
                "org.opencv.utils.", "org.bytedeco."}) {
            builder.doNotAcquirePackage(pkg);
        }
        return builder.build();
    }
}
