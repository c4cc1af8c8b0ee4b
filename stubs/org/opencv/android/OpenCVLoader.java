// Stand-in for OpenCV's Android loader: loads the desktop natives through JavaCPP instead.
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
