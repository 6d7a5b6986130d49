/*
 * Turns relative paths into absolute URLs on one of two fixed hosts. Empty input and anything
 * starting with "http" come back unchanged. Otherwise each method picks a base with or without a
 * trailing slash, so base and path are joined by exactly one slash.
 */
package meta.uemapp.gfga.util

import android.text.TextUtils

object AppUtil {
    @JvmStatic
    fun toAppUrl(path : String) : String {
        // 如果输入为空直接返回
        if (TextUtils.isEmpty(path)) {
            return path
        }

        // 如果已经是完整 http/https 链接，直接返回
        if (path.startsWith("http")) {
            // The test looks only at the prefix, so a relative path beginning with those four
            // letters is also returned as is.
            return path
        }

        // 根据是否以 "/" 开头选择不同拼接方式
        val baseUrl = if (path.startsWith("/")) {
            "https://main.portal.example/".substring(0, "https://main.portal.example/".length - 1)
        } else {
            "https://main.portal.example/"
        }

        // 使用 String.format 拼接
        return String.format("%s%s", baseUrl, path)
    }

    /**
     * For example, "/cart" and "cart" both give the store host, then one slash, then "cart".
     */
    @JvmStatic
    fun toShopUrl(path : String) : String {
        // 如果输入为空直接返回
        if (TextUtils.isEmpty(path)) {
            return path
        }

        // 如果已经是完整 http/https 链接，直接返回
        if (path.startsWith("http")) {
            return path
        }

        // 根据是否以 "/" 开头选择不同拼接方式
        val baseUrl = if (path.startsWith("/")) {
            "https://store.portal.example"
        } else {
            "https://store.portal.example/"
        }

        // 使用 String.format 拼接
        return String.format("%s%s", baseUrl, path)
    }
}
