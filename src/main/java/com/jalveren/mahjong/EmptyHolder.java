/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalveren.mahjong;

public final class EmptyHolder {}
