package com.jalveren.yqdmj.model;

/**
 * Game settings object held by ApplicationContext.gameSetting.
 */
public final class GameSetting {
}
