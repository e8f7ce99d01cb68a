/*
 * Adds nothing to MediaProto.ChatQualityVoiceRes; it reuses those fields and that native parse.
 */
package com.lorlator.mobile.mediasdk;

public final class ChatQualityVoiceReply extends MediaProto.ChatQualityVoiceRes {
}
