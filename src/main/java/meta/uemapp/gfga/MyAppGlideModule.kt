package meta.uemapp.gfga

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * 自定义图片加载框架配置
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
