/*
 * Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which is not served here (it
 * needs its native detector and a licence): the actions a liveness check asks for.
 */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadUp, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
