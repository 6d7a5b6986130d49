package meta.uemapp.common.mvvm.vm

/**
 * 不需要业务数据的页面使用
 */
class EmptyViewModel : BaseViewModel()
