package com.melverio.dungeon;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/**
 * The messages the app sent to Unity so far, as the Unity stand-in logs them.
 */
public final class UnityMessages {

    /** The messages sent to gameObjectAndMethod, e.g. "PlatformUtils.OnGPlusSignIn". */
    public static List<String> sentTo(String gameObjectAndMethod) {
        String prefix = gameObjectAndMethod + "(";
        return ShadowLog.getLogsForTag("Unity").stream()
                .filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length(), item.msg.length() - 1))
                .collect(Collectors.toList());
    }
}
