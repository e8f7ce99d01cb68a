package com.jalveren.gamesdk.proguard;

/**
 * 标记接口：实现它的类不被混淆（反射和脚本按名字调用）。
 */
public interface NotProguard {
}
