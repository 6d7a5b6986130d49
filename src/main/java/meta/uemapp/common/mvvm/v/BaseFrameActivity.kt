/*
 * Base screen for view-binding activities. onCreate runs a fixed sequence: set the binding root as
 * content, inject ARouter fields, fetch the TrackerService, style the system bars, then call
 * initView, initData, initListener and initObserve. onDestroy ends with release. It also acts as
 * the Hilt component holder, so view models are built through Hilt's factory. Every touch release
 * is reported to the tracker as the default click position.
 */
package meta.uemapp.common.mvvm.v

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import meta.uemapp.common.TrackerService
import meta.uemapp.common.utils.BindingReflex
import meta.uemapp.common.utils.LoadingDialog

abstract class BaseFrameActivity<VB : ViewBinding>: AppCompatActivity(), FrameView<VB>, GeneratedComponentManagerHolder {

	/**
	 * Both this and activity point to this activity, and both are assigned in onCreate.
	 */
	lateinit var mContext : Context
	lateinit var activity: Activity
	/**
	 * Created on the first showLoading call and reused afterwards.
	 */
	protected var loadingDialog: LoadingDialog? = null

	/**
	 * Assigned in onCreate; the safe calls keep touch dispatch working while it is still null.
	 */
	var trackerService : TrackerService? = null

	/**
	 * Built by BindingReflex on first access, which happens in onCreate's setContentView; the NONE
	 * lazy mode means it must only be touched on the main thread.
	 */
	val mBinding : VB by lazy(LazyThreadSafetyMode.NONE) { BindingReflex.reflexViewBinding(javaClass, layoutInflater) }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		// Only releases are recorded, so the tracker keeps the screen coordinates of the most
		// recent finger lift.
		if(ev.action==MotionEvent.ACTION_UP){
			trackerService?.setClickUpPosition(ev.rawX, ev.rawY)
			Log.i("tracker--dispatchTouchEvent","${ev.rawX}_${ev.rawY}")
		}
        // The event always reaches the normal dispatch, whatever the tracker does.
        return super.dispatchTouchEvent(ev)
    }


	/**
	 * 获取状态栏高度
	 */
	open fun getStatusBarHeight(): Int {
		// Depends on mContext, so calling it before onCreate throws.
		return ImmersionBar.getStatusBarHeight(mContext)
	}

	/**
	 * 设置沉浸式状态栏（纯白色）
	 */
	open fun initImmersionBar() {
		ImmersionBar.with(this)
			.statusBarColor(android.R.color.white)    //状态栏颜色（必选）
			.navigationBarColor(android.R.color.white)    //底部导航栏颜色
			.statusBarDarkFont(true)//状态栏字体是深色，不写默认为亮色
			.navigationBarDarkIcon(true)//底部导航栏图标是深色，不写默认为亮色
			.fitsSystemWindows(true)//false（默认）则是沉浸,true是不沉浸
			.init()    //所有子类都将继承这些相同的属性
	}

	/**
	 * 非纯白色：
	 * @param isTransparent true：沉浸，false：不沉浸
	 * @param color 状态栏颜色，如果设置为沉浸，则color不生效
	 * @param isDarkFont true：状态栏字体是深色，false：状态栏字体是白色
	 */
	open fun setStatusBar(
		isTransparent: Boolean, color: String, isDarkFont: Boolean
	) {
		Log.i("BaseActivity", "$isTransparent-----$color---isDarkFont:$isDarkFont")
		// fitsSystemWindows is the inverse of isTransparent, so transparent bars let the content
		// draw underneath them.
		val init: ImmersionBar =
			ImmersionBar.with(this).statusBarDarkFont(isDarkFont) //状态栏字体是深色，不写默认为亮色
				.fitsSystemWindows(!isTransparent)
		if (isTransparent) {
			init.transparentStatusBar()
		} else {
			try {
				// If the color string is rejected and the call throws, the bar falls back to
				// white.
				init.statusBarColor(color) //状态栏颜色，不写默认透明色
			} catch (e: Exception) {
				init.statusBarColor(android.R.color.white)
			}
		}
		// None of the settings above take effect until init runs.
		init.init()
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		Log.i("BaseFrameActivity onCreate", this@BaseFrameActivity.javaClass.simpleName)
		mContext = this@BaseFrameActivity
		activity = this@BaseFrameActivity
		// The content must be set before initView so that the binding's views are attached.
		setContentView(mBinding.root)

		ARouter.getInstance().inject(this)
		// Fetched before the init hooks run, so those hooks can already use the tracker.
		trackerService = ARouter.getInstance().navigation(TrackerService::class.java)
		initImmersionBar()
		mBinding.initView()
		initData()
		initListener()
		initObserve()
	}

	override fun onDestroy() {
		super.onDestroy()
		Log.i("BaseFrameActivity onDestroy", this@BaseFrameActivity.javaClass.simpleName)
		// Runs after the framework teardown in super.onDestroy.
		release()
	}

	/**
	 * 注册 ViewModel 观察者（onCreate 中调用）
	 */
	open fun initObserve() {}

	/**
	 * 释放资源（onDestroy 中调用）
	 */
	open fun release() {}

	/**
	 * Hilt：页面组件（需要已关联的 Application，故延迟创建），by viewModels() 经其工厂创建 ViewModel
	 */
	private val activityComponentManager by lazy(LazyThreadSafetyMode.NONE) { ActivityComponentManager(this) }

	override fun componentManager(): ActivityComponentManager = activityComponentManager

	override fun generatedComponent(): Any = activityComponentManager.generatedComponent()

	/**
	 * Wraps the default factory with Hilt's, so by viewModels() can create injected view models.
	 */
	override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
		DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())


	/**
	 * 加载中对话框
	 */
	fun showLoading(msg: String? = null) {
		// One dialog per activity; each call updates its message and shows it again.
		if (null == loadingDialog) {
			loadingDialog = LoadingDialog(this)
		}
		loadingDialog?.setMsg(msg)
		loadingDialog?.show()
	}

}
