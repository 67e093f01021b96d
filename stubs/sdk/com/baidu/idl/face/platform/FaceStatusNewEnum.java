/*
 * Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which is not served here (it
 * needs its native detector and a licence): the states of a liveness check.
 */
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK, DetectRemindCodeNoFaceDetected, DetectRemindCodeTimeout, DetectRemindCodeTooFar,
    DetectRemindCodeTooClose, DetectRemindCodeBeyondPreviewFrame, FaceLivenessActionComplete, Error
}
