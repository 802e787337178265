// Stand-in for the SenseAR SDK (com.sensetime), which no registry serves: the faces found in a
// camera frame, handed to the native video effects. The stand-in detects nothing: no faces.
package com.sensetime.sensear.detectResult;

public class SenseArDetectResult {
}
