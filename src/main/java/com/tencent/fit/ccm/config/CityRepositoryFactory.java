package com.tencent.fit.ccm.config;

import dagger.internal.Factory;

/**
 * Dagger 辅助类
 */
public final class CityRepositoryFactory implements Factory<CityListDataRepository> {

  private static final class Holder {
    private static final CityRepositoryFactory INSTANCE = new CityRepositoryFactory();
  }

  public static CityRepositoryFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static CityListDataRepository newInstance() {
    return new CityListDataRepository();
  }

  /**
   * The factory itself is a lazy singleton, but get() returns a new CityListDataRepository on every
   * call.
   */
  @Override
  public CityListDataRepository get() {
    return newInstance();
  }
}
