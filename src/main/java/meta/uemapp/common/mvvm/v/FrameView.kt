/*
 * Setup hooks that BaseFrameActivity calls in order during onCreate.
 */
package meta.uemapp.common.mvvm.v

import androidx.viewbinding.ViewBinding

interface FrameView<VB: ViewBinding> {

	/**
	 * 初始化View
	 */
	fun VB.initView()

	/**
	 * 初始化数据
	 */
	fun initData() {}

	/**
	 * 设置监听
	 */
	fun initListener() {}
}
