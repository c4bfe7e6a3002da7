/*
 * Exposes three fixed ids and a zero none-id through a singleton's getters; the fields are private
 * and nothing in this class changes them.
 */
package com.tencent.fit.ccm.flutter.plugin;

public final class MessageIds
{
  public static final MessageIds instance = new MessageIds();
  private static final int noneId = 0;
  private static int firstId = 1000001;
  private static int secondId = 1000002;
  private static int reloginRetcode = 1000003;

  private MessageIds()
  {
  }

  public final int getSecondId()
  {
    return secondId;
  }

  public final int getFirstId()
  {
    return firstId;
  }

  public final int getReloginRetcode()
  {
    return reloginRetcode;
  }

  public final int getNoneId()
  {
    return noneId;
  }
}
