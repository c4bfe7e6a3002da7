/*
 * Lets Dagger obtain ADRepository objects: getInstance returns the one shared factory, and
 * newInstance builds each repository with its no-argument constructor.
 */
package com.tencent.fit.ccm.config;

import dagger.internal.Factory;

/**
 * Dagger 辅助类
 */
public final class ADRepositoryFactory implements Factory<ADRepository> {

  /**
   * The JVM creates INSTANCE only when getInstance first touches Holder.
   */
  private static final class Holder {
    private static final ADRepositoryFactory INSTANCE = new ADRepositoryFactory();
  }

  public static ADRepositoryFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static ADRepository newInstance() {
    return new ADRepository();
  }

  /**
   * The factory is a lazy singleton, but get() builds a new ADRepository on every call.
   */
  @Override
  public ADRepository get() {
    return newInstance();
  }
}
