/*
 * Gives startup code an init call; its body is empty, so calling it changes nothing.
 */
package com.jalveren.gamesdk.controller;

/**
 * 脚本调用的控制器（FYJni*Ctrl）都是静态方法，不需要创建或注册实例。
 */
public class ControllerManager {

    public static void init() {
    }
}
