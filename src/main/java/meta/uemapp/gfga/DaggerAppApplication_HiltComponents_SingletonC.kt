/*
 * Builds the app's Hilt object graph and keeps it. At singleton level it holds a network stack
 * that ends in one shared MainRepository; above it sit a retained scope, a scope for each
 * activity, and view-model scopes that hand out three view models. Each singleton-level object
 * sits behind a SwitchingProvider whose integer id chooses which constructor or builder call runs,
 * so nothing is created until the first get(). A request for MainRepository walks ids 0, 1, 2 and
 * 3, and id 3 then pulls in 4 and 5; each link fetches its dependency from this component's
 * provider fields. Activity and view-model scopes reach the repository through the component
 * reference they carry.
 */
package meta.uemapp.gfga

import android.app.Activity
import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.alibaba.android.arouter.launcher.ARouter
import com.franmontiel.persistentcookiejar.ClearableCookieJar
import com.google.common.collect.ImmutableMap
import com.google.common.collect.ImmutableSet
import com.google.gson.Gson
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.internal.Contexts
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import meta.uemapp.common.MainService
import meta.uemapp.common.dynamic.di.DINetworkModule
import meta.uemapp.common.mvvm.vm.EmptyViewModel
import meta.uemapp.gfga.activity.ChangePwdActivity
import meta.uemapp.gfga.activity.LoginActivity
import meta.uemapp.gfga.activity.MainActivity
import meta.uemapp.gfga.activity.SplashActivity
import meta.uemapp.gfga.activity.WebActivity
import meta.uemapp.gfga.di.DIMainApiServiceModule
import meta.uemapp.gfga.network.repo.MainApiService
import meta.uemapp.gfga.network.repo.MainRepository
import meta.uemapp.gfga.viewmodel.ChangePwdViewModel
import meta.uemapp.gfga.viewmodel.LoginViewModel
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Of the three modules, only applicationContextModule is read after construction, by ActivityCImpl
 * when it looks up the Application.
 */
class DaggerAppApplication_HiltComponents_SingletonC(
  val applicationContextModule: ApplicationContextModule,
  val mainApiServiceModule: DIMainApiServiceModule,
  val networkModule: DINetworkModule
) : AppApplication_HiltComponents.SingletonC() {
  /**
   * The provider fields are nullable and filled only by initialize. Every SwitchingProvider
   * dereferences them with !!, so they must be assigned before any get() runs.
   */
  var interceptorProvider: Provider<Interceptor>? = null

  var cookieJarProvider: Provider<ClearableCookieJar>? = null

  var okHttpClientProvider: Provider<OkHttpClient>? = null

  var retrofitProvider: Provider<Retrofit>? = null

  var mainApiServiceProvider: Provider<MainApiService>? = null

  var mainRepositoryProvider: Provider<MainRepository>? = null

  /**
   * init runs after the property initializers above, so the null values are replaced before the
   * constructor returns.
   */
  init {
    initialize(applicationContextModule, networkModule, mainApiServiceModule)
  }

  private fun initialize(applicationContextModule: ApplicationContextModule, networkModule:
      DINetworkModule, mainApiServiceModule: DIMainApiServiceModule) {
    // DoubleCheck.provider makes each provider create its object at most once and return the
    // cached instance afterwards, so the app shares one interceptor, cookie jar, client, Retrofit,
    // API service and repository. The order of these assignments does not matter, because
    // SwitchingProvider only looks up its dependencies when get() is called.
    this.interceptorProvider =
        DoubleCheck.provider(SwitchingProvider<Interceptor>(this@DaggerAppApplication_HiltComponents_SingletonC,
        4))
    this.cookieJarProvider = DoubleCheck.provider(SwitchingProvider<ClearableCookieJar>(this@DaggerAppApplication_HiltComponents_SingletonC
        , 5))
    this.okHttpClientProvider =
        DoubleCheck.provider(SwitchingProvider<OkHttpClient>(this@DaggerAppApplication_HiltComponents_SingletonC
        , 3))
    this.retrofitProvider =
        DoubleCheck.provider(SwitchingProvider<Retrofit>(this@DaggerAppApplication_HiltComponents_SingletonC
        , 2))
    this.mainApiServiceProvider =
        DoubleCheck.provider(SwitchingProvider<MainApiService>(this@DaggerAppApplication_HiltComponents_SingletonC
        , 1))
    this.mainRepositoryProvider =
        DoubleCheck.provider(SwitchingProvider<MainRepository>(this@DaggerAppApplication_HiltComponents_SingletonC
        , 0))
  }

  public override fun injectAppApplication(application: AppApplication) {
  }

  /**
   * Each call returns a fresh builder, and each build() creates a new ActivityRetainedCImpl bound
   * to this singleton component.
   */
  public override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder =
      ActivityRetainedCBuilder(this@DaggerAppApplication_HiltComponents_SingletonC)

  class ActivityRetainedCBuilder(
    val component: DaggerAppApplication_HiltComponents_SingletonC) :
      ActivityRetainedComponentBuilder {
    public override fun build(): AppApplication_HiltComponents.ActivityRetainedC =
        ActivityRetainedCImpl(component)

  }

  class ActivityRetainedCImpl(
    val component: DaggerAppApplication_HiltComponents_SingletonC) :
      AppApplication_HiltComponents.ActivityRetainedC() {
    val lifecycleProvider: Provider<ActivityRetainedLifecycle>

    init {
      // The retained lifecycle is created once per ActivityRetainedCImpl and reused by every later
      // getActivityRetainedLifecycle call on that instance.
      this.lifecycleProvider = DoubleCheck.provider(SwitchingProvider<ActivityRetainedLifecycle>(component
          , this@ActivityRetainedCImpl, 0))
    }

    public override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle =
        lifecycleProvider.get()

    public override fun activityComponentBuilder(): ActivityComponentBuilder =
        ActivityCBuilder(component, this@ActivityRetainedCImpl)

    class SwitchingProvider<T : Any>(
      component: DaggerAppApplication_HiltComponents_SingletonC,
      impl: ActivityRetainedCImpl, val id: Int) : Provider<T> {
      public override fun `get`(): T {
        // The id is split into a block (id / 1000) and a case (id % 1000). Only block 0, case 0
        // exists here, so any other id throws AssertionError.
        return when (id / 1000) {
          0 -> {
            when (id % 1000) {
              0 -> ActivityRetainedComponentManager_Lifecycle_Factory.create().get() as T

              else -> throw AssertionError(id)
            }
          }
          else -> throw AssertionError(id)
        }
      }
    }
  }

  class ActivityCBuilder(
    val component: DaggerAppApplication_HiltComponents_SingletonC,
    val activityRetained: ActivityRetainedCImpl) : ActivityComponentBuilder {
    /**
     * Set by activity() and read by build(). Calling build() before activity() fails on the !!
     * with a NullPointerException.
     */
    var activity: Activity? = null

    public override fun activity(activity: Activity): ActivityComponentBuilder {
      this.activity = activity
      return this
    }

    public override fun build(): AppApplication_HiltComponents.ActivityC {
      return ActivityCImpl(component, activityRetained, this.activity!!)
    }
  }

  class ViewModelCBuilder(
    val component: DaggerAppApplication_HiltComponents_SingletonC,
    val activityRetained: ActivityRetainedCImpl) : ViewModelComponentBuilder {
    var savedStateHandle: SavedStateHandle? = null

    /**
     * A null handle is accepted here, but build() dereferences it with !!, so a real handle must
     * be set before building.
     */
    public override fun savedStateHandle(handle: SavedStateHandle?): ViewModelComponentBuilder {
      this.savedStateHandle = handle
      return this
    }

    public override fun build(): AppApplication_HiltComponents.ViewModelC {
      return ViewModelCImpl(component, activityRetained, this.savedStateHandle!!)
    }
  }

  class ViewModelCImpl(
    val component: DaggerAppApplication_HiltComponents_SingletonC,
    val activityRetained: ActivityRetainedCImpl, savedStateHandle:
        SavedStateHandle) : AppApplication_HiltComponents.ViewModelC() {
    val changePwdViewModelProvider: Provider<ChangePwdViewModel>

    val emptyViewModelProvider: Provider<EmptyViewModel>

    val loginViewModelProvider: Provider<LoginViewModel>

    /**
     * Unlike the singleton-level providers, these are not wrapped in DoubleCheck, so every get()
     * constructs a new view model. ChangePwdViewModel and LoginViewModel still receive the same
     * cached MainRepository. The savedStateHandle parameter is not stored.
     */
    init {
      this.changePwdViewModelProvider =
          SwitchingProvider(component, activityRetained, this@ViewModelCImpl, 0)
      this.emptyViewModelProvider =
          SwitchingProvider(component, activityRetained, this@ViewModelCImpl, 1)
      this.loginViewModelProvider =
          SwitchingProvider(component, activityRetained, this@ViewModelCImpl, 2)
    }

    /**
     * Keys are fully qualified class names, matched against the view model class being requested.
     * ImmutableMap.of throws on a duplicate key, so each name must be unique. The casts are
     * unchecked because Provider<ChangePwdViewModel> is not a subtype of Provider<ViewModel>.
     */
    public override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
        ImmutableMap.of(
            "meta.uemapp.gfga.viewmodel.ChangePwdViewModel",
                changePwdViewModelProvider as Provider<ViewModel>,
            "meta.uemapp.common.mvvm.vm.EmptyViewModel",
                emptyViewModelProvider as Provider<ViewModel>,
            "meta.uemapp.gfga.viewmodel.LoginViewModel",
                loginViewModelProvider as Provider<ViewModel>)

    class SwitchingProvider<T : Any>(
      val component: DaggerAppApplication_HiltComponents_SingletonC,
      activityRetained: ActivityRetainedCImpl,
      viewModelCImpl: ViewModelCImpl, val id: Int) : Provider<T> {
      public override fun `get`(): T {
        return when (id / 1000) {
          0 -> {
            when (id % 1000) {
              // Worked example for id 2: 2 / 1000 = 0 selects the block, and 2 % 1000 = 2 selects
              // LoginViewModel.
              0 -> ChangePwdViewModel(component.mainRepositoryProvider!!.get()) as T

              1 -> EmptyViewModel() as T

              2 -> LoginViewModel(component.mainRepositoryProvider!!.get()) as T

              else -> throw AssertionError(id)
            }
          }
          else -> throw AssertionError(id)
        }
      }
    }
  }

  class ActivityCImpl(
    val component: DaggerAppApplication_HiltComponents_SingletonC,
    val activityRetained: ActivityRetainedCImpl, activity: Activity) :
      AppApplication_HiltComponents.ActivityC() {
    /**
     * The application and each key are passed to checkNotNullFromProvides before the factory is
     * built. The key set lists the same three view models that getHiltViewModelMap returns.
     */
    public override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory {
      // The context held by applicationContextModule is unwrapped by Contexts.getApplication to
      // reach the Application instance.
      val application: Application =
          Contexts.getApplication(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule))
      Preconditions.checkNotNullFromProvides(application)
      Preconditions.checkNotNullFromProvides("meta.uemapp.gfga.viewmodel.ChangePwdViewModel")
      Preconditions.checkNotNullFromProvides("meta.uemapp.common.mvvm.vm.EmptyViewModel")
      Preconditions.checkNotNullFromProvides("meta.uemapp.gfga.viewmodel.LoginViewModel")
      val viewModelKeys = ImmutableSet.of<String>("meta.uemapp.gfga.viewmodel.ChangePwdViewModel",
          "meta.uemapp.common.mvvm.vm.EmptyViewModel", "meta.uemapp.gfga.viewmodel.LoginViewModel")
      // The builder carries this activity's retained component, so view models built through this
      // factory live under that retained scope. No SavedStateHandle is set here, and
      // ViewModelCBuilder.build() requires one.
      val builder = ViewModelCBuilder(component, activityRetained)
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application, viewModelKeys, builder)
    }

    public override fun injectMainActivity(mainActivity: MainActivity) {
    }

    public override fun injectChangePwdActivity(changePwdActivity: ChangePwdActivity) {
    }

    public override fun injectSplashActivity(splashActivity: SplashActivity) {
    }

    public override fun injectWebActivity(webActivity: WebActivity) {
    }

    public override fun injectLoginActivity(loginActivity: LoginActivity) {
    }
  }

  /**
   * Ids 0 to 5 map to the repository, API service, Retrofit, OkHttpClient, auth interceptor and
   * cookie jar. Each case pulls its dependencies from the component's DoubleCheck providers, so a
   * dependency is built on first need and reused after that.
   */
  class SwitchingProvider<T : Any>(
    val component: DaggerAppApplication_HiltComponents_SingletonC, val id: Int) :
      Provider<T> {
    public override fun `get`(): T {
      return when (id / 1000) {
        0 -> {
          when (id % 1000) {
            // Asking for id 0 triggers id 1, which triggers 2, then 3, which in turn fetches 4 and
            // 5. Later calls are served from the DoubleCheck caches without rebuilding the chain.
            0 -> MainRepository(component.mainApiServiceProvider!!.get()) as T

            1 -> {
              val retrofit = component.retrofitProvider!!.get()
              // Every call on the returned service goes through Retrofit's invocation handler. Nothing
              // implements MainApiService directly.
              val service = retrofit.create(MainApiService::class.java)
              // checkNotNullFromProvides throws if the created object is null, so a null is never
              // handed to the caller or cached by DoubleCheck.
              Preconditions.checkNotNullFromProvides(service)
              service as T
            }

            2 -> {
              val okHttpClient = component.okHttpClientProvider!!.get()
              val gson = Gson()
              // Retrofit requires the base URL's path to end in "/", or the builder throws
              // IllegalArgumentException. The Gson converter turns JSON response bodies into the
              // service's return types.
              val retrofit = Retrofit.Builder().baseUrl("https://shop.example/").client(okHttpClient)
                  .addConverterFactory(GsonConverterFactory.create(gson)).build()
              Preconditions.checkNotNullFromProvides(retrofit)
              retrofit as T
            }

            3 -> {
              val interceptor = component.interceptorProvider!!.get()
              val cookieJar = component.cookieJarProvider!!.get()
              ARouter.getInstance().navigation(MainService::class.java)
              // At Level.NONE the logging interceptor passes requests through without producing
              // messages, so consumeMessage receives nothing unless the level is raised.
              val loggingInterceptor = HttpLoggingInterceptor(
                  HttpLoggingInterceptor.Logger { message -> DINetworkModule.consumeMessage(message) })
                  .setLevel(HttpLoggingInterceptor.Level.NONE)
              val requestInterceptor = Interceptor { chain -> DINetworkModule.jsonHeaderInterceptor(chain) }
              // 30000 ms gives 30-second connect and read timeouts. Application interceptors run
              // in the order added, logging first and then the JSON header interceptor, and both
              // run before the network interceptor from id 4. That network interceptor sees each
              // request as it goes onto the connection. retryOnConnectionFailure(true) lets OkHttp
              // retry after a connection failure.
              val client = OkHttpClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS)
                  .readTimeout(30000L, TimeUnit.MILLISECONDS).addInterceptor(loggingInterceptor)
                  .addInterceptor(requestInterceptor).addNetworkInterceptor(interceptor).cookieJar(cookieJar)
                  .retryOnConnectionFailure(true).build()
              Preconditions.checkNotNullFromProvides(client)
              client as T
            }

            4 -> {
              // Each chain is delegated to DINetworkModule.authInterceptor. Case 3 installs this
              // instance as the client's network interceptor.
              val interceptor = Interceptor { chain -> DINetworkModule.authInterceptor(chain) }
              Preconditions.checkNotNullFromProvides(interceptor)
              interceptor as T
            }

            5 -> {
              // The jar is whatever MainService.getCookieJar() returns for the service found
              // through ARouter. Because of DoubleCheck, this lookup runs only once, and a null
              // result fails checkNotNullFromProvides.
              val cookieJar = ARouter.getInstance().navigation(MainService::class.java).getCookieJar()
              Preconditions.checkNotNullFromProvides(cookieJar)
              cookieJar as T
            }

            else -> throw AssertionError(id)
          }
        }
        else -> throw AssertionError(id)
      }
    }
  }
}
