package com.tencent.fit.ccm.config;

import dagger.internal.Factory;

/**
 * Dagger 辅助类
 */
public final class CityRepositoryFactory implements Factory<CityRepositoryImpl> {

  private static final class Holder {
    private static final CityRepositoryFactory INSTANCE = new CityRepositoryFactory();
  }

  public static CityRepositoryFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static CityRepositoryImpl newInstance() {
    return new CityRepositoryImpl();
  }

  /**
   * The factory itself is a lazy singleton, but get() returns a new CityRepositoryImpl on every
   * call.
   */
  @Override
  public CityRepositoryImpl get() {
    return newInstance();
  }
}
