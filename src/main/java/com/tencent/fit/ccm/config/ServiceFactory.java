package com.tencent.fit.ccm.config;

import dagger.internal.Factory;

/**
 * Dagger 辅助类
 */
public final class ServiceFactory implements Factory<ADRepository> {

  private static final class Holder {
    private static final ServiceFactory INSTANCE = new ServiceFactory();
  }

  public static ServiceFactory getInstance() {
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
