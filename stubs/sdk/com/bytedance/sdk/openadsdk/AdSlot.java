/*
 * Stand-in for the Pangle ads SDK (com.bytedance.sdk.openadsdk), which is not served here: what ad is asked for.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int adCount;
    private float expressWidth;
    private float expressHeight;
    private int imageWidth;
    private int imageHeight;
    private boolean supportDeepLink;

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            slot.expressWidth = widthDp;
            slot.expressHeight = heightDp;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
