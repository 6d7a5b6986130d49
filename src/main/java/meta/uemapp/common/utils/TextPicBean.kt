package meta.uemapp.common.utils

import android.graphics.drawable.Drawable

/**
 * TextPicUtil.getDrawableTitle 的标签：有文字时以 bgShape 为背景绘制，空白时显示 bgShape 图片
 */
class TextPicBean(val tag: String, val bgShape: Drawable, val textColor: Int)
