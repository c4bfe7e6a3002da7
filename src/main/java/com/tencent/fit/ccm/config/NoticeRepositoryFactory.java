/*
 * Lets Dagger obtain NoticeRepository objects: getInstance returns the one shared factory, and
 * newInstance builds each repository with its no-argument constructor.
 */
package com.tencent.fit.ccm.config;

import dagger.internal.Factory;

/**
 * Dagger 辅助类
 */
public final class NoticeRepositoryFactory implements Factory<NoticeRepository> {

  /**
   * The JVM creates INSTANCE only when getInstance first touches Holder.
   */
  private static final class Holder {
    private static final NoticeRepositoryFactory INSTANCE = new NoticeRepositoryFactory();
  }

  public static NoticeRepositoryFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static NoticeRepository newInstance() {
    return new NoticeRepository();
  }

  /**
   * The factory is a lazy singleton, but get() builds a new NoticeRepository on every call.
   */
  @Override
  public NoticeRepository get() {
    return newInstance();
  }
}
