package com.zaltatro.collegeshortvideo;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco's native code (imagepipeline, native-imagetranscoder), which a phone loads from the APK and
 * this host can't: Fresco's own switch for a device without it is on, so the pipeline keeps pictures
 * in Java's memory (BufferMemoryChunk, not NativeMemoryChunk) and transcodes JPEGs in Java, and its
 * threads no longer die on the missing library.
 */
@Implements(ImagePipelineExperiments.class)
public class HostFresco {

    @Implementation
    protected boolean isNativeCodeDisabled() {
        return true;
    }
}
