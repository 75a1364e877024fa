// Stand-in for the GroMore ad SDK: shared constants.
package com.bytedance.msdk.api.v2;

public class GMAdConstant {
    public enum ADULT_STATE { AGE_ADULT, AGE_UNDER_18 }
}
