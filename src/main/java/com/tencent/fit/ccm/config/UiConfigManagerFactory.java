/*
 * Lets Dagger obtain UiConfigManager objects: getInstance returns the one shared factory, and
 * newInstance builds each manager with its no-argument constructor.
 */
package com.tencent.fit.ccm.config;

import dagger.internal.Factory;

/**
 * Dagger 辅助类
 */
public final class UiConfigManagerFactory implements Factory<UiConfigManager> {

  /**
   * The JVM creates INSTANCE only when getInstance first touches Holder.
   */
  private static final class Holder {
    private static final UiConfigManagerFactory INSTANCE = new UiConfigManagerFactory();
  }

  public static UiConfigManagerFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static UiConfigManager newInstance() {
    return new UiConfigManager();
  }

  /**
   * The factory is a lazy singleton, but get() builds a new UiConfigManager on every call.
   */
  @Override
  public UiConfigManager get() {
    return newInstance();
  }
}
