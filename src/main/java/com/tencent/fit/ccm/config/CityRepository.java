package com.tencent.fit.ccm.config;

import android.content.Context;

import com.tencent.fit.ccm.data.model.CCMCityInfo;
import com.tencent.fit.ccm.data.model.YktInfo;

import java.util.List;

public interface CityRepository {
  /**
   * 初始化城市配置
   *
   * @param context 上下文
   */
  void init(Context context);

  /**
   * 获取城市列表
   *
   * @return 城市列表
   */
  List<CCMCityInfo> getCities();

  /**
   * 获取城市名列表
   *
   * @return 城市名列表
   */
  List<String> getCityNames();

  /**
   * 根据城市名获取城市配置
   *
   * @param cityName 城市名
   * @return 城市配置
   */
  CCMCityInfo findCityByName(String cityName);

  /**
   * Looks up a city by its code. The result for an unknown or null code depends on the
   * implementation.
   */
  CCMCityInfo findCityByCode(String newCityCode);

  /**
   * 获取当前城市
   */
  CCMCityInfo getCurrentCity();


  YktInfo findYktInfo(String systemId);
}
