/*
 * The three states of a page's load indicator.
 */
package meta.uemapp.common.utils

/**
 * 页面加载状态
 */
enum class StateViewEnum {
    LOADING,
    HIDE,
    ERROR
}
