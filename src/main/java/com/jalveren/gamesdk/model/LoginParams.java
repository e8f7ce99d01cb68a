/*
 * Declares no members; it only implements NotProguard.
 */
package com.jalveren.gamesdk.model;

import com.jalveren.gamesdk.proguard.NotProguard;

public class LoginParams implements NotProguard {
}
