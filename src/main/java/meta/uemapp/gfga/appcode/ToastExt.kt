/*
 * Kotlin shorthand that hands a nullable string to AppGlobal.showToast.
 */
package meta.uemapp.gfga.appcode

/**
 * 显示 Toast（空文本不显示，非主线程时切到主线程）
 */
fun String?.showToast() {
    AppGlobal.showToast(this)
}
