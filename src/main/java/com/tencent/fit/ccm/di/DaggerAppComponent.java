/*
 * Hands dependencies to eight screens through field setters. Builder.build receives four objects.
 * The server config manager, city list repository and cert checker are kept in final fields and
 * given unchanged to every screen that takes them. initialize wraps four factory singletons in
 * cached providers for the city, UI config, notice and ad objects. Each public inject method
 * delegates to a private helper that calls the setters of that screen's Injector class.
 */
package com.tencent.fit.ccm.di;

import android.content.Context;

import com.tencent.fit.ccm.business.city.fragment.CityListFragment;
import com.tencent.fit.ccm.business.city.fragment.CityListFragmentInjector;
import com.tencent.fit.ccm.business.city.fragment.CityListSearchFragment;
import com.tencent.fit.ccm.business.city.fragment.CityListSearchFragmentInjector;
import com.tencent.fit.ccm.business.line.fragment.LineListFragment;
import com.tencent.fit.ccm.business.line.fragment.LineListFragmentInjector;
import com.tencent.fit.ccm.business.login.LoginActivity;
import com.tencent.fit.ccm.business.login.LoginActivityInjector;
import com.tencent.fit.ccm.business.main.MainActivity;
import com.tencent.fit.ccm.business.main.MainActivityInjector;
import com.tencent.fit.ccm.business.main.fragment.MainFragment;
import com.tencent.fit.ccm.business.main.fragment.MainFragmentInjector;
import com.tencent.fit.ccm.business.main.fragment.OpenFragment;
import com.tencent.fit.ccm.business.main.fragment.OpenFragmentInjector;
import com.tencent.fit.ccm.business.order.OrderDetailActivity;
import com.tencent.fit.ccm.business.order.OrderDetailActivityInjector;
import com.tencent.fit.ccm.config.ADRepository;
import com.tencent.fit.ccm.config.CardCertChecker;
import com.tencent.fit.ccm.config.CityListDataRepository;
import com.tencent.fit.ccm.config.CityRepositoryFactory;
import com.tencent.fit.ccm.config.NoticeRepository;
import com.tencent.fit.ccm.config.ServerConfigManager;
import com.tencent.fit.ccm.config.ADRepositoryFactory;
import com.tencent.fit.ccm.config.UiConfigManager;
import com.tencent.fit.ccm.config.UiConfigManagerFactory;
import com.tencent.fit.ccm.config.NoticeRepositoryFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Set only in initialize. After the first get() each returns the same object for the life of
   * this component, and each is read by exactly one inject helper below.
   */
  private Provider<CityListDataRepository> cityRepositoryProvider;

  private Provider<UiConfigManager> uiConfigProvider;

  private Provider<NoticeRepository> noticeRepositoryProvider;

  private Provider<ADRepository> adRepositoryProvider;

  /**
   * The builder's instances; every screen injected by this component receives the same objects.
   */
  private final CityListDataRepository cityListDataRepository;

  private final ServerConfigManager serverConfigManager;

  private final CardCertChecker cardCertChecker;

  /**
   * Private, so Builder.build is the only way in, and it first passes each argument through
   * Preconditions.checkNotNull.
   */
  private DaggerAppComponent(Context applicationContextParam,
                             ServerConfigManager serverConfigManagerParam,
                             CityListDataRepository cityListDataRepositoryParam,
                             CardCertChecker cardCertCheckerParam) {
    this.cityListDataRepository = cityListDataRepositoryParam;
    this.serverConfigManager = serverConfigManagerParam;
    this.cardCertChecker = cardCertCheckerParam;
    initialize(applicationContextParam,serverConfigManagerParam,cityListDataRepositoryParam,cardCertCheckerParam);
  }

  /**
   * Builder holds no state, so all four dependencies have to arrive together in one build call.
   */
  public static AppComponent.ComponentBuilder builder() {
    return new Builder();
  }

  /**
   * Runs once per component. Each factory singleton is wrapped by DoubleCheck.provider, and each injection
   * below calls get() on the wrapper. The bare factories would return a new object from every
   * get(), so whether screens share one comes down to that wrapper.
   */
  private void initialize(final Context applicationContextParam,
      final ServerConfigManager serverConfigManagerParam,
      final CityListDataRepository cityListDataRepositoryParam,
      final CardCertChecker cardCertCheckerParam) {
    this.cityRepositoryProvider = DoubleCheck.provider(CityRepositoryFactory.getInstance());
    this.uiConfigProvider = DoubleCheck.provider(UiConfigManagerFactory.getInstance());
    this.noticeRepositoryProvider = DoubleCheck.provider(NoticeRepositoryFactory.getInstance());
    this.adRepositoryProvider = DoubleCheck.provider(ADRepositoryFactory.getInstance());
  }

  /**
   * The helper returns the instance, but these public methods drop it; injection works only by
   * setting fields on the screen passed in.
   */
  @Override
  public void inject(CityListFragment cityListFragment) {
    injectCityListFragment(cityListFragment);
  }

  @Override
  public void inject(CityListSearchFragment cityListSearchFragment) {
    injectCityListSearchFragment(cityListSearchFragment);
  }

  @Override
  public void inject(LineListFragment lineListFragment) {
    injectLineListFragment(lineListFragment);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(MainFragment mainFragment) {
    injectMainFragment(mainFragment);
  }

  @Override
  public void inject(OpenFragment openFragment) {
    injectOpenFragment(openFragment);
  }

  @Override
  public void inject(OrderDetailActivity orderDetailActivity) {
    injectOrderDetailActivity(orderDetailActivity);
  }

  private CityListFragment injectCityListFragment(CityListFragment instance) {
    // The city list and search fragments get the same two objects as the activities, so a change
    // made through one screen is seen by the others.
    CityListFragmentInjector.setCityListDataRepository(instance, cityListDataRepository);
    CityListFragmentInjector.setServerConfigManager(instance, serverConfigManager);
    return instance;
  }

  private CityListSearchFragment injectCityListSearchFragment(CityListSearchFragment instance) {
    CityListSearchFragmentInjector.setCityListDataRepository(instance, cityListDataRepository);
    CityListSearchFragmentInjector.setServerConfigManager(instance, serverConfigManager);
    return instance;
  }

  /**
   * This fragment gets only the city list repository, not the server config manager.
   */
  private LineListFragment injectLineListFragment(LineListFragment instance) {
    LineListFragmentInjector.setCityListDataRepository(instance, cityListDataRepository);
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivityInjector.setCityListDataRepository(instance, cityListDataRepository);
    LoginActivityInjector.setServerConfigManager(instance, serverConfigManager);
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivityInjector.setCityListDataRepository(instance, cityListDataRepository);
    // A second repository, made by CityRepositoryFactory through the cached provider. It is not
    // the cityListDataRepository set on the line above, so MainActivity holds two distinct objects
    // of that class.
    MainActivityInjector.setCityRepository(instance, cityRepositoryProvider.get());
    MainActivityInjector.setServerConfigManager(instance, serverConfigManager);
    // The first MainActivity injected causes the UI config manager to be created, and later ones
    // in this component get that same object.
    MainActivityInjector.setUiConfigManager(instance, uiConfigProvider.get());
    return instance;
  }

  private MainFragment injectMainFragment(MainFragment instance) {
    MainFragmentInjector.setCityListDataRepository(instance, cityListDataRepository);
    // The notice and ad repositories are created on the first MainFragment injection and reused
    // for later ones.
    MainFragmentInjector.setNoticeRepository(instance, noticeRepositoryProvider.get());
    MainFragmentInjector.setCardCertChecker(instance, cardCertChecker);
    MainFragmentInjector.setServerConfigManager(instance, serverConfigManager);
    MainFragmentInjector.setADRepository(instance, adRepositoryProvider.get());
    return instance;
  }

  private OpenFragment injectOpenFragment(OpenFragment instance) {
    OpenFragmentInjector.setCityListDataRepository(instance, cityListDataRepository);
    OpenFragmentInjector.setServerConfigManager(instance, serverConfigManager);
    return instance;
  }

  private OrderDetailActivity injectOrderDetailActivity(OrderDetailActivity instance) {
    OrderDetailActivityInjector.setCityListDataRepository(instance, cityListDataRepository);
    // Receives the shared cert checker, the same object that MainFragment is given.
    OrderDetailActivityInjector.setCardCertChecker(instance, cardCertChecker);
    return instance;
  }

  private static final class Builder implements AppComponent.ComponentBuilder {
    private Builder() {
    }

    /**
     * Argument order matches the private constructor. Every argument passes through Preconditions.checkNotNull before
     * the component is created.
     */
    @Override
    public AppComponent build(Context applicationContext,
                              ServerConfigManager serverConfigManager,
                              CityListDataRepository cityListDataRepository,
                              CardCertChecker cardCertChecker) {
      Preconditions.checkNotNull(applicationContext);
      Preconditions.checkNotNull(serverConfigManager);
      Preconditions.checkNotNull(cityListDataRepository);
      Preconditions.checkNotNull(cardCertChecker);
      // Each build makes a new component with new providers, so the cached objects are shared
      // within one component, not across components.
      return new DaggerAppComponent(applicationContext,serverConfigManager,cityListDataRepository,cardCertChecker);
    }
  }
}
